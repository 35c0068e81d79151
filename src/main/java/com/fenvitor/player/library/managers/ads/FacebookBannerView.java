/*
 * Shows an Audience Network (Facebook) banner in the container handed to the AdvertisingBannerView
 * base. displayBanner maps the configured size to a fixed-height AdSize and a width dimension
 * resource, then creates the AdView with that size. It routes the view's callbacks into the base
 * class's tracking, visibility marking and optional listener. It then attaches the view full width
 * to the container and requests an ad. Each logged impression also triggers an AdsManager tag
 * request keyed by the banner's hash.
 */
package com.fenvitor.player.library.managers.ads;

import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.List;

class FacebookBannerView extends AdvertisingBannerView {

    @Override
    public void displayBanner() {
        // Height 50 is used for a null size and for any value the switch does not name; in those
        // cases bannerWidthDimension is left unchanged.
        AdSize adSize = AdSize.BANNER_HEIGHT_50;

        // The cast means this view works only with a FacebookBannerConfig.
        FacebookBannerConfig facebookBannerConfig = (FacebookBannerConfig) adConfig;
        if (facebookBannerConfig.getSize() != null) {
            switch (facebookBannerConfig.getSize()) {
                case SMALL:
                    adSize = AdSize.BANNER_HEIGHT_50;
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM:
                    adSize = AdSize.BANNER_HEIGHT_90;
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
                case LARGE:
                    adSize = AdSize.RECTANGLE_HEIGHT_250;
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
            }
        }

        // The size is fixed when the view is constructed, so it has to be resolved before this
        // line.
        final AdView adView = new AdView(parentContainer.getContext(), adConfig.getAdUnit(), adSize);
        // Stored before the listener is attached, so the impression handler hashes this same view.
        adBanner = adView;
        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "failed to load " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit() + "code " + adError.getErrorCode() + " " + adError.getErrorMessage());
                if (listener != null) {
                    listener.onAdFailedToLoad();
                }
                // Unlike the DFP variant, failure tracking receives the SDK's error message.
                trackBannerFailed(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                //add banner to visible once load has been fired
                markBannerVisible();

                if (listener != null) {
                    listener.onAdLoaded();
                }
                trackBannerLoad();
            }

            @Override
            public void onAdClicked(Ad ad) {
                trackBannerClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                //send ad tracking request only after a banner impression
                trackBannerImpression();

                // -1 is sent if adBanner is null by the time the impression is logged.
                int adHash = adBanner != null ? adBanner.hashCode() : -1;
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, adHash);
            }
        });
        // Attached after the listener is set and before loadAd, stretched to the container's width
        // with the height wrapping the ad.
        parentContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Request an ad
        adView.loadAd();
    }

    public FacebookBannerView(AppCompatActivity activity, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView toRemove, AdsManager.AdsListener listener, List<WeakReference<Object>> visibleBannerList) {
        super(activity, adConfig, parentContainer, toRemove, listener, visibleBannerList);
    }

}
