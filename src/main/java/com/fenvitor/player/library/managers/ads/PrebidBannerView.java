/*
 * Shows a MoPub banner whose request is enriched with Prebid bids before loading. displayBanner
 * builds the MoPubView for the configured ad unit and gives it a minimum pixel size from the
 * dimension resources that match the configured size. It attaches the view to the container and
 * wires its callbacks into the base class's tracking and optional listener. It then hands the view
 * to Prebid.attachBidsWhenReady. The loadAd call itself happens only in the callback Prebid
 * invokes, so until then the view sits in the layout at its minimum size.
 */
package com.fenvitor.player.library.managers.ads;

import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.PrebidBannerConfig;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.prebid.mobile.core.Prebid;

class PrebidBannerView extends AdvertisingBannerView {

    @Override
    public void displayBanner() {
        MoPubView dfpAdView;

        dfpAdView = new MoPubView(parentContainer.getContext());
        // The same ad unit id serves both the MoPub request and the Prebid lookup below.
        dfpAdView.setAdUnitId(adConfig.getAdUnit());

        //size setup
        PrebidBannerConfig bannerConfig = (PrebidBannerConfig) adConfig;
        // Each size sets a minimum width and height in pixels from its paired dimension resources
        // and records the width resource. getDimensionPixelSize converts dp to pixels; for
        // example, a 320dp width on a 2.0-density screen gives 640.
        if (bannerConfig.getSize() != null) {
            switch (bannerConfig.getSize()) {
                case SMALL:
                    dfpAdView.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_width));
                    dfpAdView.setMinimumHeight(parentContainer.getResources().getDimensionPixelSize(R.dimen.an_banner_small_height));
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM: {
                    dfpAdView.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_medium_width));
                    dfpAdView.setMinimumHeight(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_medium_height));
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
                }
                case LARGE: {
                    dfpAdView.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_width));
                    dfpAdView.setMinimumHeight(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_height));
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
                }
            }
        } else {
            // A null size gets the small minimums but, unlike the SMALL case, leaves
            // bannerWidthDimension unchanged.
            dfpAdView.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_width));
            dfpAdView.setMinimumHeight(parentContainer.getResources().getDimensionPixelSize(R.dimen.an_banner_small_height));
        }

        // adBanner points at this view before any callback can fire.
        adBanner = dfpAdView;
        // Attached before the bid step, so the container already holds the view while bids are
        // awaited.
        parentContainer.addView(dfpAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dfpAdView.setBannerAdListener(new MoPubView.BannerAdListener() {
            // Success and failure each notify the optional listener and then make the matching
            // tracking call.
            @Override
            public void onBannerLoaded(MoPubView banner) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
                trackBannerLoad();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.d(TAG, "failed to load banner ad mopub:" + errorCode);
                if (listener != null) {
                    listener.onAdFailedToLoad();
                }
                trackBannerFailed(errorCode.toString());
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                trackBannerClick();
            }

            // Expand and collapse events have no effect.
            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });

        // attach prebid bids to the request; the callback loads the ad when bids are ready
        Prebid.attachBidsWhenReady(dfpAdView,adConfig.getAdUnit(),(o) -> {
            // The request is made only here. If Prebid passes null or anything other than a
            // MoPubView, the banner is never loaded.
            if(o!=null){
                if(o instanceof MoPubView){
                    ((MoPubView) o).loadAd();
                }
            }
                },500,activityContext);
    }

    public PrebidBannerView(AppCompatActivity activity, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView toRemove, AdsManager.AdsListener listener, List<WeakReference<Object>> visibleBannerList) {
        super(activity, adConfig, parentContainer, toRemove, listener, visibleBannerList);
    }
}
