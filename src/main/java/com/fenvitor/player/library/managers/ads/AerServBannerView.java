/*
 * Builds an AerServ banner for the configured placement, sizes it, attaches it to the container
 * and starts loading it. AerServ events arrive through the config's listener and are handled on
 * the UI thread, where they feed the inherited tracking helpers, the ads manager and the ads
 * listener. An impression is when the label becomes visible and the listener is told the ad
 * loaded; a failure reports onAdFailedToLoad instead.
 */
package com.fenvitor.player.library.managers.ads;

import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;

import java.lang.ref.WeakReference;
import java.util.List;

class AerServBannerView extends AdvertisingBannerView {

    public AerServBannerView(AppCompatActivity activity, AdvertisingConfig config, ViewGroup parentContainer, TextView adLabel, AdsManager.AdsListener listener,
                             List<WeakReference<Object>> banners) {
        super(activity, config, parentContainer, adLabel, listener, banners);
    }

    // check to see if we already created an AerServ banner view, having its unique PLC ID
    @Override
    protected boolean isAdAlreadyAttached() {
        // Replaces the AdView check, since AerServ banners are not AdViews; it matches on the ad
        // unit id that the extended banner carries.
        return (parentContainer.getChildCount() > 0 && parentContainer.getChildAt(0) instanceof AerServBannerExtended && ((AerServBannerExtended) parentContainer.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit()));
    }

    @Override
    public void displayBanner() {
        // create the AerServ configuration object
        AerServConfig config = new AerServConfig(activityContext, adConfig.getAdUnit());

        // create the AerServ banner add from its configuration
        AerServBanner banner = new AerServBannerExtended(activityContext, adConfig.getAdUnit()).configure(config);

        // The cast needs the config to be an AerServBannerConfig, which the builder ensures by
        // choosing this class from the config's class name.
        AerServBannerConfig aerServBannerConfig = (AerServBannerConfig) adConfig;

        // A null size goes to the else branch and gets the small dimensions.
        if (aerServBannerConfig.getSize() != null) {
            switch (aerServBannerConfig.getSize()) {
                case SMALL:
                    banner.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_width));
                    banner.setMinimumHeight(parentContainer.getResources().getDimensionPixelSize(R.dimen.an_banner_small_height));
                    break;
                case LARGE:
                    banner.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_width));
                    banner.setMinimumHeight(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_height));
                    // Switching the dimension here makes the later setupText call compute the
                    // label padding from the large width.
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    // The container is resized only for the large size; with the small size it
                    // keeps whatever layout size it already had.
                    parentContainer.getLayoutParams().height = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_height);
                    parentContainer.getLayoutParams().width = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_width);
                    break;
            }

        } else {
            banner.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_width));
            banner.setMinimumHeight(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_height));
        }

        // Assigned before the listener is registered so that events can report this banner's hash
        // code.
        adBanner = banner;

        Log.d(TAG, "setEventListener");
        // Captured for the lambdas, which read its adBanner and listener when each event runs.
        final AerServBannerView advert = this;
        // create the event listener for banner
        config.setEventListener((event, args) -> {

            // Callbacks are moved onto the UI thread because they change views and call the
            // listener.
            activityContext.runOnUiThread(() -> {
                // Stays -1 if a later displayAdBanner call has cleared adBanner before this event
                // runs.
                int bannerHash = -1;
                if (advert.adBanner != null) {
                    bannerHash = advert.adBanner.hashCode();
                }

                switch (event) {
                    case AD_CLICKED:
                        Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + bannerHash + " " + event.toString() + " event fired with args: " + args.toString());
                        advert.trackBannerClick();
                        break;

                    case AD_LOADED:
                        Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + bannerHash + "  is loaded");
                        advert.trackBannerLoad();
                        break;

                    case AD_IMPRESSION:
                        Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + bannerHash + "  is ad impression");

                        // signal we have a new impression so we can ask for a new tag
                        AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, bannerHash);
                        // Makes the label visible too; the container itself was already shown
                        // before the banner was added.
                        advert.markBannerVisible();
                        // notify the listener
                        if (advert.listener != null) {
                            // The listener hears of success only on an impression, not on
                            // AD_LOADED.
                            advert.listener.onAdLoaded();
                        }
                        // track the impression
                        advert.trackBannerImpression();
                        break;

                    case AD_FAILED:
                        String errorMessage;
                        // With two or more args, the first is read as the reason string and the
                        // second as an Integer code, so ("timeout", 3) becomes "Ad failed with
                        // code=3, reason=timeout"; with a single arg its toString is used.
                        if (args.size() > 1) {
                            Integer code = (Integer) args.get(1);
                            String reason = (String) args.get(0);
                            errorMessage = "Ad failed with code=" + code + ", reason=" + reason;
                        } else {
                            errorMessage = "Ad Failed with message: " + args.get(0).toString();
                        }

                        Log.e(TAG, "Banner AerServ:" + adConfig.getAdUnit() + "  hashcode:" + bannerHash + " failed with error:" + errorMessage);
                        if (advert.listener != null) {
                            // The container stays visible after a failure; only the listener and
                            // the tracking are told.
                            advert.listener.onAdFailedToLoad();
                        }

                        // track the banner fail
                        advert.trackBannerFailed(errorMessage);
                        break;

                    case AD_COMPLETED:
                        // There is no break, so this case also runs the default branch and logs a
                        // second line.
                        Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + bannerHash + " is completed");

                    default:
                        Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + bannerHash + " " + event.toString() + " event fired with args: " + args.toString());
                }
            });
        });

        // attach banner to container
        parentContainer.addView(banner, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // try to load the banner
        banner.show();

        // add the banner to the weak references list
        banners.add(new WeakReference<>(banner));

    }
}
