/*
 * Receives Ad Manager (PublisherInterstitialAd) interstitial events for one ad and config and
 * turns each into an AdsManager tracking call keyed by the ad's hash code. Requests are built with
 * the manager's getDFPBuilder. A SELECT_STATION ad is shown when it loads, provided the app is
 * visible, and is not reloaded after closing. Ads with any other trigger reload each time they
 * close. A failed load posts one retry a minute later on the manager's handler.
 */
package com.fenvitor.player.library.managers.ads;

import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.DFPInterstitialConfig;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * Listens for Ad Server events
 */
class DFPInterstitialAdListener extends AdListener {
    /**
     * The hash code of this ad is the id sent with every tracked event.
     */
    final PublisherInterstitialAd ad;
    final DFPInterstitialConfig adConfig;
    final AdsManager manager;
    final TriggeredAdConfig.TriggersEnum trigger;

    DFPInterstitialAdListener(AdsManager manager, DFPInterstitialConfig adConfig, PublisherInterstitialAd ad, TriggeredAdConfig.TriggersEnum trigger) {
        this.manager = manager;
        this.adConfig = adConfig;
        this.ad = ad;
        this.trigger = trigger;
    }

    @Override
    public void onAdClicked() {
        manager.trackAdClick(adConfig.getId(), String.valueOf(ad.hashCode()));
    }

    @Override
    public void onAdImpression() {
        manager.trackAdImpression(adConfig.getId(), String.valueOf(ad.hashCode()));
        // query the generic ad tag
        AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, ad.hashCode());
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        // An ad with another trigger is only loaded here; this listener does not show it.
        if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
            // show right away when triggered by selecting a station
            ad.show();
        }

        manager.trackAdLoad(adConfig.getId(), String.valueOf(ad.hashCode()));
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        // Opening goes to AnalyticsManager with the ad unit and to AdsManager with the config id.
        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
        manager.trackAdView(adConfig.getId(), String.valueOf(ad.hashCode()));
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

        // The close is reported to the manager before any reload starts.
        manager.interstitialClosed();

        // Reloading right away keeps an ad ready for non-station triggers.
        if(trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
            ad.loadAd(manager.getDFPBuilder(adConfig).build());
        }

        manager.trackAdDismissed(adConfig.getId(), String.valueOf(ad.hashCode()));
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.d(AdsManager.TAG, "onAdFailedToLoad " + errorCode);

        manager.trackAdFailed(adConfig.getId(), String.valueOf(errorCode), String.valueOf(ad.hashCode()));

        // refresh the interstitial ad again if has failed after delay
        manager.handler.postDelayed(() -> {
            Log.d(AdsManager.TAG, "refresh interstitial");
            if(!ad.isLoaded() && !ad.isLoading()) {
                Log.d(AdsManager.TAG, "refresh interstitial -> start");
                ad.loadAd(manager.getDFPBuilder(adConfig).build());
            }
        }, 1000 * 60);
    }

}
