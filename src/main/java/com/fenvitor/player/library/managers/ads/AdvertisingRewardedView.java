/*
 * Creates and loads rewarded ads and stores each loaded ad in a map keyed by its config id, which
 * the caller can share through the builder. Subclasses implement loadAd and getAdView; load runs
 * them in that order and records the result. The nested Builder picks the subclass from the simple
 * class name of the config and passes each subclass only the inputs it takes.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class AdvertisingRewardedView {

    protected final static String TAG = "AdvertisingRewardedView";
    protected Context context;
    protected AdvertisingConfig adConfig;
    /**
     * Shared with the caller; load writes into it, so a later ad for the same config id replaces
     * the earlier entry.
     */
    protected Map<String, Object> loadedAdsMap;
    protected int adLogLevel;

    public AdvertisingRewardedView(Context context, AdvertisingConfig config, Map<String, Object> loadedAdsMap) {
        this.loadedAdsMap = new HashMap<>();

        this.adConfig = config;
        this.context = context;
        this.loadedAdsMap = loadedAdsMap;
        // Falls back to 0 when the application manager is not available.
        this.adLogLevel = ApplicationManager.getInstance() != null ? ApplicationManager.getInstance().getAppLogLevel() : 0;
    }

    public abstract void loadAd();

    public abstract Object getAdView();

    public void load() {
        loadAd();
        // Stored right after loadAd returns, so the entry holds the object loadAd created, which
        // may still be loading.
        loadedAdsMap.put(adConfig.getId(), getAdView());
    }


    // ======================= BUILDER ===================================================================================================
    public static Builder builder(Context context, AppCompatActivity activity) {
        return new Builder(context, activity);
    }

    static final class Builder {
        private AdvertisingConfig adConfig;
        private Context context;
        private AppCompatActivity activityContext;
        private boolean showTestAd;
        private String deviceId;
        /**
         * Defaults to a private map, so loaded ads reach the caller only when withLoadedMap
         * supplies a map.
         */
        private Map<String, Object> loadedAdsMap = new HashMap<>() ;

        public Builder(Context context, AppCompatActivity activity) {
            this.context = context;
            this.activityContext = activity;
        }

        public Builder withAdConfig(AdvertisingConfig config) {
            this.adConfig = config;
            return this;
        }

        public Builder withShowTestAd(boolean showTestAd) {
            this.showTestAd = showTestAd;
            return this;
        }

        public Builder withDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder withLoadedMap(Map<String, Object> loadedAdsMap) {
            this.loadedAdsMap = loadedAdsMap;
            return this;
        }

        public AdvertisingRewardedView build() {
            // skip creating rewarded ad view if no config is sent
            if (adConfig == null) {
                return null;
            }

            try {
                // create the appropriate rewarded ad type based on the received preference
                switch (AdvertisingRewardedConfigEnum.valueOf(adConfig.getClass().getSimpleName())) {

                    case AdmobRewardedConfig:
                        // Only the AdMob view receives the test-ad flag and the device id, and
                        // only the AerServ view receives the activity instead of the plain
                        // context.
                        return new AdmobRewardedView(context, adConfig, loadedAdsMap, showTestAd, deviceId);
                    case FacebookRewardedConfig:
                        return new FacebookRewardedView(context, adConfig, loadedAdsMap);
                    case AerServRewardedConfig:
                        return new AerServRewardedView(activityContext, adConfig, loadedAdsMap);
                }

            } catch (Exception e) {
                // Only the exception message is logged, without the stack trace.
                Log.e(TAG, "Could not create rewarded ad view for:" + adConfig.getAdUnit() + " " + e.getMessage());
            }

            return null;
        }

    }
}
