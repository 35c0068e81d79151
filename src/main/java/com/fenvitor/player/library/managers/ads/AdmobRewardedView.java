/*
 * Loads an AdMob rewarded video for one config and reports its lifecycle. loadAd gets the
 * RewardedVideoAd instance for the context and installs a listener. That listener sends load,
 * close, reward and failure to AdsManager and sends opening to AnalyticsManager. loadAd then
 * requests the ad for the config's ad unit. getAdView returns null until loadAd has run.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;

/**
 * Manage rewarded videos served from the Admob server
 */
class AdmobRewardedView extends AdvertisingRewardedView {

    /**
     * Null until loadAd runs; each loadAd call fetches the instance again and installs a new
     * listener on it.
     */
    private RewardedVideoAd rewardedVideoAd;

    /**
     * When true, requests also register deviceId as a test device.
     */
    private boolean showTestAd;
    private String deviceId;

    public AdmobRewardedView(Context context, AdvertisingConfig adConfig, Map<String, Object> messageTypes, boolean showTestAd, String deviceId) {
        super(context, adConfig, messageTypes);
        this.showTestAd = showTestAd;
        this.deviceId = deviceId;
    }

    @Override
    public Object getAdView() {
        return rewardedVideoAd;
    }

    @Override
    public void loadAd() {
        Log.d(TAG, "setupAdmobRewardedAd:" + adConfig.getAdUnit());

        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);

        this.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The rewarded ad's hash code is the instance id sent with every tracked event.
                AdsManager.getInstance().trackAdLoad(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
            }

            // The start of the video and leaving the application are not tracked.
            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                AdsManager.getInstance().trackAdDismissed(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                AdsManager.getInstance().trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // i is the AdMob error code, sent as text along with the failure.
                AdsManager.getInstance().trackAdRewardFailed(adConfig.getId(), String.valueOf(i), String.valueOf(rewardedVideoAd.hashCode()));
            }
        });

        // The ad unit is passed to loadAd together with the request, not set on the ad object
        // beforehand.
        rewardedVideoAd.loadAd(adConfig.getAdUnit(), getAdmobBuilder(adConfig).build());
    }

    /**
     * Builds the appropriate AdRequest
     * @param config the admob base configuration for the current feature being built
     * @return the ad request ready for building
     */
    private AdRequest.Builder getAdmobBuilder(AdvertisingConfig config) {
        // Every request adds a fixed test device ID. Unlike the banner builder, the extra device
        // ID depends on the showTestAd flag passed in, not on a resource flag.
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if(showTestAd) {
            builder = builder.addTestDevice(deviceId);
        }

        // A null or empty keyword list adds no keywords.
        if(config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String keyword : config.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }

        return builder;
    }
}
