/*
 * Builds a bottom-anchored dialog that shows the remaining play time and the offers a restriction
 * allows: a rewarded ad, a subscription or bought time. The dialog makes a panel visible for each
 * user action type the restriction lists; the ad panel is hidden first and comes back only for a
 * REWARDEDAD action. Remaining time is read from RestrictionsManager when the view is created, so
 * that manager must be initialized before the dialog is shown. Each button hands the stream to the
 * ads or billing code, or opens the billing screen, and then dismisses the dialog.
 */
package com.fenvitor.player.library.restrict;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;
import com.fenvitor.playerlibrary.model.ApplicationRestrictionUserAction;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Dialog shown when a restriction applies, offering the available user actions
 */

@SuppressLint("ValidFragment")
public class RestrictionDialog extends DialogFragment {

    private TextView timeTag, timeRemaining;

    private View adView;
    private TextView adText;
    private Button adButton;

    private View subscribeView;
    private TextView subscribeTitle, subscribeSubtitle;
    private Button subscribeButton;

    private View buyView;
    private TextView buyTitle, buySubtitle;
    private Button buyButton;

    private ApplicationRestriction restriction;
    private Stream stream;

    /**
     * Reward amount of the last REWARDEDAD action found in onViewCreated. It stays 0 when the
     * restriction has no such action, and the ad button passes it on as is.
     */
    int rewardTime = 0;

    /**
     * Keeps the restriction and stream for onViewCreated and the click handlers. A null
     * restriction leaves only the header and the default panel visibility.
     */
    public RestrictionDialog(ApplicationRestriction applicationRestriction, Stream stream) {
        this.restriction = applicationRestriction;
        this.stream = stream;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The dialog comes from onCreateDialog, which runs before this method, so its window
        // exists here and can be anchored to the bottom centre.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        return inflater.inflate(R.layout.an_restrict_dialog, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        final RestrictionDialog dialog = this;

        timeTag = (TextView) v.findViewById(R.id.text_header_title);
        timeRemaining = (TextView) v.findViewById(R.id.text_header_message);
        timeTag.setText(StringsManager.getInstance().getString(R.string.an_restrict_time_tag));
        // Zero or negative time counts as none, so the time tag is hidden and the no-time message
        // replaces the formatted value.
        if (RestrictionsManager.getInstance().getAvailableTime() > 0) {
            timeRemaining.setText(TimeUtil.formatRewardTime(RestrictionsManager.getInstance().getAvailableTime()));
        } else {
            timeTag.setVisibility(View.GONE);
            timeRemaining.setText(StringsManager.getInstance().getString(R.string.an_restrict_no_time));
        }

        adView = v.findViewById(R.id.view_ads);
        adText = (TextView) v.findViewById(R.id.text_ad_message);
        adButton = (Button) v.findViewById(R.id.button_ad);
        adText.setText(StringsManager.getInstance().getString(R.string.an_restrict_ad_text));
        adButton.setText(StringsManager.getInstance().getString(R.string.an_restrict_ad_button));
        // Hidden until the loop below finds a REWARDEDAD action, so the ad offer never shows for
        // restrictions without one.
        adView.setVisibility(View.GONE);

        buyView = v.findViewById(R.id.view_buy);
        buyTitle = (TextView) v.findViewById(R.id.text_buy_title);
        buySubtitle = (TextView) v.findViewById(R.id.text_buy_subtitle);
        buyButton = (Button) v.findViewById(R.id.button_buy);
        buyTitle.setText(StringsManager.getInstance().getString(R.string.an_restrict_buy_title));
        buySubtitle.setText(StringsManager.getInstance().getString(R.string.an_restrict_buy_subtitle));
        buyButton.setText(StringsManager.getInstance().getString(R.string.an_restrict_buy_button));

        subscribeView = v.findViewById(R.id.view_subscribe);
        subscribeTitle = (TextView) v.findViewById(R.id.text_subscribe_title);
        subscribeSubtitle = (TextView) v.findViewById(R.id.text_subscribe_subtitle);
        subscribeButton = (Button) v.findViewById(R.id.button_subscribe);
        subscribeTitle.setText(StringsManager.getInstance().getString(R.string.an_restrict_subscribe_title));
        subscribeSubtitle.setText(StringsManager.getInstance().getString(R.string.an_restrict_subscribe_subtitle));
        subscribeButton.setText(StringsManager.getInstance().getString(R.string.an_restrict_subscribe_button));

        // A null restriction or action list skips the loop and leaves every panel as set up above.
        // When an action type repeats, the later action's values overwrite the earlier ones.
        if (restriction != null && restriction.getUserActions() != null) {
            for (ApplicationRestrictionUserAction action : restriction.getUserActions()) {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.REWARDEDAD) {
                    adView.setVisibility(View.VISIBLE);
                    rewardTime = action.getRewardedTime().intValue();
                    // The "%@" placeholder in the ad text is replaced with the formatted reward
                    // time.
                    adText.setText(StringsManager.getInstance().getString(R.string.an_restrict_ad_text).replace("%@", TimeUtil.formatRewardTime(rewardTime)));
                }
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.SUBSCRIPTION) {
                    subscribeView.setVisibility(View.VISIBLE);
                }
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.BUYTIME) {
                    buyView.setVisibility(View.VISIBLE);
                    // "%1" becomes the rewarded time divided by 60 with integer division, so 150
                    // gives 2, and "%2" becomes the price string from the billing manager.
                    buyTitle.setText(StringsManager.getInstance().getString(R.string.an_restrict_buy_title)
                            .replaceAll("%1", "" + action.getRewardedTime().longValue() / 60L)
                            .replaceAll("%2", PlayBillingManager.getInstance().getBuyTimePrice()));
                }
            }
        }

        // The billing screen is started from the host activity before dismissing, because
        // dismissing first could detach the fragment from that activity.
        subscribeButton.setOnClickListener(view -> {
            Intent intent = new Intent(dialog.getActivity(), BillingActivity.class);
            dialog.getActivity().startActivity(intent);
            dialog.dismiss();
        });

        adButton.setOnClickListener(view -> {
            // Reads rewardTime when the button is clicked, which is the value left by the setup
            // loop.
            AdsManager.getInstance().triggerRestrictedAd(stream, rewardTime);
            dialog.dismiss();
        });

        buyButton.setOnClickListener(view -> {
            PlayBillingManager.getInstance().initBuyTimeFlow(stream);
            dialog.dismiss();
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Supplies the styled dialog whose window onCreateView then positions.
        return new Dialog(getActivity(), R.style.RestrictionDialog);
    }

}
