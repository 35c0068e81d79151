/*
 * Wraps an AerServ interstitial with preloading enabled as a rewarded ad. load() builds the
 * interstitial and registers this object in the shared loaded-ads map under the config id. SDK
 * events are posted to the activity's UI thread, where they update the preload flag, report loads,
 * impressions, rewards, dismissals and failures to AdsManager, and notify the optional listener.
 * After a dismissal or failure, a new interstitial is built from the same config.
 */
package com.fenvitor.player.library.managers.ads;

import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServVirtualCurrency;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;

import java.util.Map;

class AerServRewardedView extends AdvertisingRewardedView {

    private AppCompatActivity activityContext;

    private AerServInterstitial rewardedVideoAd;
    private AerServConfig aerServConfig;
    private boolean preloadSuccess;
    private AdsManager.AdsListener listener;

    public AerServRewardedView(AppCompatActivity activityContext, AdvertisingConfig config, Map<String, Object> loadedAdsMap) {
        // The base class receives null as its first argument; the activity is kept in its own
        // field for building the SDK config and posting events to the UI thread.
        super(null, config, loadedAdsMap);
        this.activityContext = activityContext;
    }

    public Object getAdView() {
        return rewardedVideoAd;
    }

    public AdsManager.AdsListener getListener() {
        return listener;
    }

    public void setListener(AdsManager.AdsListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        loadAd();
        // The map entry is added as soon as the request is set up, before PRELOAD_READY, so being
        // in the map does not mean an ad is ready.
        loadedAdsMap.put(adConfig.getId(), this);
    }

    /**
     * Returns the flag that PRELOAD_READY sets and AD_DISMISSED clears.
     */
    public synchronized boolean isPreloadSuccess() {
        return preloadSuccess;
    }

    @Override
    public void loadAd() {
        Log.d(TAG, "setupAerServRewarded:" + adConfig.getAdUnit());
        // Alias used inside the callbacks to set the flag and reach the listener.
        final AerServRewardedView advert = this;

        // The config has preloading enabled, so readiness is reported through the PRELOAD_READY
        // event.
        aerServConfig = new AerServConfig(activityContext, adConfig.getAdUnit())
                .setPreload(true);
        // Built from the config that the dismissal and failure cases reuse to build each
        // replacement.
        rewardedVideoAd = new AerServInterstitial(aerServConfig);

        //Listen for events in the ad activity so you can respond accordingly.
        aerServConfig.setEventListener((event, args) -> {

            // Posting to the UI thread runs every state change and listener call on the main
            // thread, one event at a time.
            activityContext.runOnUiThread(() -> {
                Log.d(TAG, "Rewarded AerServ: " + adConfig.getAdUnit() + " " + event.toString() + " event fired with args: " + args.toString());

                switch (event) {
                    case PRELOAD_READY:
                        advert.preloadSuccess = true;
                        break;

                    case AD_IMPRESSION:
                        // The interstitial's hashCode is the instance id for every tracking call,
                        // so a replacement interstitial reports under a new id.
                        AdsManager.getInstance().trackAdImpression(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                        // signal we have a new impression in the aerserv sdk so we can ask for a new tag
                        AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, rewardedVideoAd.hashCode());
                        break;

                    case VC_READY:
                        // VC_READY only logs the currency details.
                        if (args.get(0) != null && args.get(0) instanceof AerServVirtualCurrency) {
                            AerServVirtualCurrency vc = (AerServVirtualCurrency)args.get(0);
                            String vcMessage = "Virtual Currency PLC has loaded:\n PLC_ID=" + adConfig.getAdUnit() + "\n " +
                                    "name=" + vc.getName() + "\n amount=" + vc.getAmount().toString() + "\n buyerName=" + vc.getBuyerName() + "\n" +
                                    " buyerPrice=" + vc.getBuyerPrice();
                            Log.d(TAG, "Rewarded AerServVirtualCurrency :" + vcMessage);
                        }

                        break;

                    case VC_REWARDED:
                        if (args.get(0) != null && args.get(0) instanceof AerServVirtualCurrency) {
                            AerServVirtualCurrency vc = (AerServVirtualCurrency)args.get(0);
                            String vcMessage = "Virtual Currency PLC has rewarded:\n PLC_ID=" + adConfig.getAdUnit() + "\n " +
                                    "name=" + vc.getName() + "\n amount=" + vc.getAmount().toString() + "\n buyerName=" + vc.getBuyerName() + "\n" +
                                    " buyerPrice=" + vc.getBuyerPrice();
                            Log.d(TAG, "Rewarded AerServVirtualCurrency :" + vcMessage);
                        }

                        // The reward is tracked and the listener notified even when the first
                        // argument is not a currency object.
                        AdsManager.getInstance().trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                        //alert the listener
                        if (advert.listener != null) {
                            advert.listener.onAdRewarded();
                        }
                        break;

                    case AD_DISMISSED:
                        // Cleared before the replacement is built, so isPreloadSuccess stays false
                        // until that replacement reports PRELOAD_READY.
                        advert.preloadSuccess = false;
                        AdsManager.getInstance().trackAdDismissed(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                        rewardedVideoAd = new AerServInterstitial(aerServConfig);
                        break;

                    case AD_FAILED:
                        // The listener hears of a failure only after a successful preload; a
                        // failure before that is only tracked.
                        if (advert.preloadSuccess) {
                            if (advert.listener != null) {
                                advert.listener.onAdFailedToLoad();
                            }
                        }
                        AdsManager.getInstance().trackAdRewardFailed(adConfig.getId(), args.toString(), String.valueOf(rewardedVideoAd.hashCode()));
                        // The flag is left unchanged here, unlike after a dismissal.
                        rewardedVideoAd = new AerServInterstitial(aerServConfig);
                        break;

                    case AD_LOADED:
                        // Load is only tracked; readiness is reported through PRELOAD_READY.
                        AdsManager.getInstance().trackAdLoad(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                        break;

                }
            });
        });
    }
}
