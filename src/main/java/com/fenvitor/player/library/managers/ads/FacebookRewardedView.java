/*
 * Loads an Audience Network rewarded video for the AdvertisingRewardedView base and reports each
 * stage of its life to AdsManager. loadAd creates a fresh RewardedVideoAd for the configured
 * placement, attaches a listener and starts the request. Load, impression, click, completion,
 * close and error each produce an AdsManager call tagged with the config id and the ad object's
 * hash, so events from one ad instance can be grouped. Completion also logs an ad view in
 * AnalyticsManager, and an impression also requests the advertising tag for the current station.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.Map;

class FacebookRewardedView extends AdvertisingRewardedView {

    /**
     * Null until loadAd runs; each loadAd replaces it, and getAdView returns whichever instance is
     * current.
     */
    private RewardedVideoAd rewardedVideoAd;

    public FacebookRewardedView(Context context, AdvertisingConfig adConfig, Map<String, Object> optionalTargeting) {
        super(context, adConfig, optionalTargeting);
    }

    @Override
    public Object getAdView() {
        return this.rewardedVideoAd;
    }

    @Override
    public void loadAd() {
        Log.d(TAG, "setupFacebookRewardedAd: " + adConfig.getAdUnit());

        // A new instance is made on each call, so the hash, and with it the id sent with tracking
        // events, changes on every load.
        rewardedVideoAd = new RewardedVideoAd(context, adConfig.getAdUnit());
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                // The hash is read from the field when the callback fires, so if loadAd has run
                // again in the meantime it names the newer instance.
                AdsManager.getInstance().trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Called when the ad impression is logged.
                AdsManager.getInstance().trackAdImpression(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));

                // The same hash is passed here as an int, while the tracking calls receive its
                // string form.
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, rewardedVideoAd.hashCode());
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was dismissed.
                AdsManager.getInstance().trackAdDismissed(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));

            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Rewarded video ad failed to load
                Log.d(TAG, "facebook reward error " + error.getErrorCode() + ":" + error.getErrorMessage());
                // Load errors reach AdsManager with the SDK's message; the error code goes only to
                // the log.
                AdsManager.getInstance().trackAdRewardFailed(adConfig.getId(), error.getErrorMessage(), String.valueOf(rewardedVideoAd.hashCode()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "facebook reward loaded");
                // Rewarded video ad is loaded and ready to be displayed
                AdsManager.getInstance().trackAdLoad(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                AdsManager.getInstance().trackAdClick(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
            }

        });
        // This only requests the ad; readiness is reported through onAdLoaded.
        rewardedVideoAd.loadAd();
    }
}
