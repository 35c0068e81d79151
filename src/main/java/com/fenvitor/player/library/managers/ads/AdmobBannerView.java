/*
 * Creates an AdMob AdView for the configured ad unit, chooses its size and width dimension from
 * the config, adds it to the parent container and starts the load. The fields it uses (adConfig,
 * parentContainer, listener, banners, adBanner, bannerWidthDimension) are inherited from
 * AdvertisingBannerView, and the ad callbacks report to that class's tracking and visibility
 * methods. Each displayBanner call creates and adds a new view and appends a weak reference to it
 * to the shared banners list.
 */
package com.fenvitor.player.library.managers.ads;

import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.AdmobBannerConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Displays banners loaded from Admob Ad Server
 */

class AdmobBannerView extends AdvertisingBannerView {

    public AdmobBannerView(AppCompatActivity parent, AdvertisingConfig advertisingConfig, ViewGroup parentContainer, TextView adLabelContainer, AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
        super(parent, advertisingConfig, parentContainer, adLabelContainer, listener, banners);
    }

    @Override
    public void displayBanner() {
        final AdView mAdView =  new AdView(this.parentContainer.getContext());
        mAdView.setAdUnitId(adConfig.getAdUnit());

        // SMART_BANNER is used when the config has no size, and in that case bannerWidthDimension
        // keeps its current value.
        AdSize adSize = AdSize.SMART_BANNER;
        AdmobBannerConfig currentAdmobConfig = (AdmobBannerConfig) adConfig;
        if (currentAdmobConfig.getSize() != null) {
            // Config sizes map to differently named AdMob sizes: LARGE gives the 300x250
            // MEDIUM_RECTANGLE, MEDIUM gives LARGE_BANNER and SMALL stays SMART_BANNER.
            switch (currentAdmobConfig.getSize()) {
                case LARGE:
                    adSize = AdSize.MEDIUM_RECTANGLE;
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
                case MEDIUM:
                    adSize = AdSize.LARGE_BANNER;
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
                case SMALL:
                    adSize = AdSize.SMART_BANNER;
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
            }
        }

        mAdView.setAdSize(adSize);

        // Set before the load starts so that the impression callback can read the view's hash
        // code.
        adBanner = mAdView;
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(listener != null) {
                    listener.onAdFailedToLoad();
                }

                // null is passed to trackBannerFailed, so the AdMob error code is not recorded for
                // banners.
                trackBannerFailed(null);
            }

            @Override
            public void onAdClicked() {
                trackBannerClick();
            }

            @Override
            public void onAdImpression() {
                trackBannerImpression();

                // query the generic ad tag
                int viewHash = adBanner != null ? adBanner.hashCode() : -1;
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, viewHash);
            }

            @Override
            public void onAdLoaded() {
                // The banner is marked visible first, then the listener is told, and the load is
                // tracked last.
                markBannerVisible();

                if(listener != null) {
                    listener.onAdLoaded();
                }

                trackBannerLoad();
            }
        });

        AdRequest adRequest = getAdmobBuilder(adConfig).build();
        // An exception thrown when the load starts is only logged, and the view is still added to
        // the container below.
        try {
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }

        parentContainer.addView(mAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A weak reference lets the view be garbage collected once nothing else holds it, even
        // though the shared list still has an entry for it.
        banners.add(new WeakReference<Object>(mAdView));
    }

    /**
     * Builds the appropriate AdRequest
     * @param config the admob base configuration for the current feature being built
     * @return the ad request ready for building
     */
    private AdRequest.Builder getAdmobBuilder(AdvertisingConfig config) {
        // Every request adds a fixed test device ID. A build whose cfg_is_on_store flag is false
        // also adds this device's own ID.
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        boolean isBeta = !parentContainer.getContext().getResources().getBoolean(R.bool.cfg_is_on_store);
        // ANDROID_ID is hashed with Util.md5 and upper-cased to form this device's test ID. It is
        // computed even when isBeta is false.
        String deviceId = Util.md5(Settings.Secure.getString(parentContainer.getContext().getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
        if(isBeta) {
            builder = builder.addTestDevice(deviceId);
        }

        // Keywords are optional, and a null or empty list adds none.
        if(config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String keyword : config.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }

        return builder;
    }
}
