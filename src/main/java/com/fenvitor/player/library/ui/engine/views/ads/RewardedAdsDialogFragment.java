/*
 * Shows a dialog offering to watch a rewarded ad and, when available, to call to listen or to
 * subscribe to premium. The caller sets the station, stream and ad through the setters before the
 * view is created; the station is required, while the ad and stream are null-checked. Play shows
 * the ad when it has loaded and otherwise plays the stream directly, while close and no-thanks
 * play an ad-full variant of the stream when the stream has an ad-full URL. A price subscription
 * made for the subscribe option is released in onDestroyView.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.facebook.ads.RewardedVideoAd;

import rx.Subscription;

public class RewardedAdsDialogFragment extends DialogFragment {
    private static final String TAG = RewardedAdsDialogFragment.class.getSimpleName();
    private RewardedVideoAd rewardedVideoAd;
    private Station station;
    private Stream stream;
    /**
     * Set only when the subscribe option is shown, and released in onDestroyView.
     */
    private Subscription skuDetailsSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rewarded_ad_warning_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The station is used immediately here, so a dialog shown without setStation throws at
        // this point.
        AnalyticsManager.getInstance().trackRewardPopupView(station.getId());
        TextView title = view.findViewById(R.id.title);
        title.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad));

        view.findViewById(R.id.play).setOnClickListener((View.OnClickListener) v -> {
            // The dialog is dismissed before acting, so it is gone whether the ad or the stream
            // starts.
            dismiss();
            if (rewardedVideoAd != null) {
                // An ad that is set but not yet loaded falls back to plain playback, the same as
                // having no ad at all.
                if (!rewardedVideoAd.isAdLoaded()) {
                    playStream();
                } else {
                    // The player is paused before the ad is shown.
                    PlayerManager.getInstance().pause();
                    rewardedVideoAd.show();
                }
            } else {
                playStream();
            }
        });

        // The call option appears only when the call-to-listen manager has a non-empty phone
        // number for this station. The call itself passes no stream.
        boolean hasPhone = !StringUtil.isStringEmpty(CTLManager.getInstance().getPhone(station.getId()));
        if (hasPhone) {
            View ctlView = view.findViewById(R.id.ctl_include);
            setupActionButton(ctlView, R.string.an_call_to_listen, R.color.ctl_bg, R.drawable.an_ctl_big_phone);
            ctlView.setOnClickListener((View.OnClickListener) v -> {
                CTLManager.getInstance().call(getContext(), getFragmentManager(), station, (Stream) null);
                dismiss();
            });
        }

        boolean isPremiumUser = PlayBillingManager.getInstance().isPremiumUser();
        // Subscribing is offered only to non-premium users, and only when the application has a
        // premium package id.
        boolean showSubscribe = !isPremiumUser
                && ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null;
        if (showSubscribe) {
            View subscribeView = view.findViewById(R.id.subscribe_include);
            setupActionButton(subscribeView, R.string.an_subscribe_now, R.color.subscribe_bg, R.drawable.an_ic_premium_star);
            subscribeView.setOnClickListener((View.OnClickListener) v -> {
                AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_PREMIUM);
                PlayBillingManager.getInstance().initSubscriptionFlow();
                dismiss();
            });
            // When subscription details arrive, the price line is revealed with every %@ replaced
            // by the price. Errors are only printed.
            skuDetailsSubscription = PlayBillingManager.getInstance().getSubscriptionDetails().subscribe(skuDetails -> {
                TextView subscriptionPriceTextView = view.findViewById(R.id.get_unlimited_live_streaming);
                subscriptionPriceTextView.setVisibility(View.VISIBLE);
                String subscriptionPrice = skuDetails.getPrice();
                subscriptionPriceTextView.setText(StringsManager.getInstance()
                        .getString(R.string.an_unlimited_live_streaming).replace("%@", subscriptionPrice));
            }, Throwable::printStackTrace);
        }

        TextView orTextView = view.findViewById(R.id.or_label);
        orTextView.setText(StringsManager.getInstance().getString(R.string.an_or));

        // Shared by the close icon and the no-thanks button. With an ad-full URL it plays a stream
        // built from the current one and then dismisses; without one it only dismisses. A null
        // stream only logs, leaving the dialog open.
        View.OnClickListener notNowClickListener = v -> {
            if (stream != null) {
                if (stream.getUrlAdFull() != null) {
                    // The local variable shadows the field, hence this.stream is used as the
                    // source.
                    Stream stream = PlayerManager.getInstance().createAdFullStream(this.stream);
                    PlayerManager.getInstance().play(stream);
                }
                dismiss();
            } else {
                Log.e(TAG, "Couldn't play! Stream is null!");
            }
        };

        ImageView closeImage = view.findViewById(R.id.close);
        closeImage.setColorFilter(view.getResources().getColor(R.color.an_notifications_text_color));
        closeImage.setOnClickListener(notNowClickListener);

        // No-thanks appears only when neither call nor subscribe is offered, for example when
        // there is no phone number and the user is premium. Its description shows only when
        // leaving will play the ad-full stream.
        if (!hasPhone && !showSubscribe) {
            View noThanksLayout = view.findViewById(R.id.no_thanks_layout);
            Button noThanksButton = noThanksLayout.findViewById(R.id.no_thanks_button);
            noThanksButton.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad_exit));
            noThanksLayout.setVisibility(View.VISIBLE);
            noThanksButton.setOnClickListener(notNowClickListener);
            if (stream != null && stream.getUrlAdFull() != null) {
                TextView noThanksTextView = noThanksLayout.findViewById(R.id.no_thanks_description);
                noThanksTextView.setVisibility(View.VISIBLE);
                noThanksTextView.setText(StringsManager.getInstance().getString(R.string.an_watch_rewad_exit_desc));
            }
        }
    }

    public void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops price updates from reaching a destroyed view; nulling the field skips this on a
        // later call.
        if (skuDetailsSubscription != null) {
            skuDetailsSubscription.unsubscribe();
            skuDetailsSubscription = null;
        }
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    /**
     * Plays the stored stream unchanged, or logs when none was set.
     */
    private void playStream() {
        if (stream != null) {
            PlayerManager.getInstance().play(stream);
        } else {
            Log.e(TAG, "Couldn't play! Stream is null!");
        }
    }

    /**
     * Reveals a hidden action include, tints its background drawable with the given colour, and
     * sets its icon and localized title.
     */
    private void setupActionButton(View actionView, int descriptionId, int backgroundId, int iconId) {
        actionView.setVisibility(View.VISIBLE);
        Drawable backgroundDrawable = actionView.getBackground();
        if (backgroundDrawable != null) {
            // SRC_ATOP keeps the drawable's own shape while replacing its colour.
            backgroundDrawable.setColorFilter(getContext().getResources()
                    .getColor(backgroundId), PorterDuff.Mode.SRC_ATOP);
        }
        ImageView imageView = actionView.findViewById(R.id.icon);
        imageView.setImageResource(iconId);
        TextView textView = actionView.findViewById(R.id.title);
        textView.setText(StringsManager.getInstance().getString(descriptionId));
    }
}
