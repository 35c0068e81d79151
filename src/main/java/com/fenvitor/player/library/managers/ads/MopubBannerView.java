/*
 * Shows a MoPub banner in the container given to the AdvertisingBannerView base and reports
 * whether a matching banner is already there. displayBanner creates a MoPubView and routes its
 * load, failure and click callbacks to the base class's tracking, visibility marking and optional
 * listener. It then attaches the view, sets the ad unit and starts loading.
 */
package com.fenvitor.player.library.managers.ads;

import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.List;

class MopubBannerView extends AdvertisingBannerView {

    @Override
    protected boolean isAdAlreadyAttached() {
        return parentContainer.getChildCount() > 0
                && parentContainer.getChildAt(0) instanceof MoPubView
                && ((MoPubView) parentContainer.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit());
    }

    @Override
    public void displayBanner() {
        MoPubView newRequest = new MoPubView(parentContainer.getContext());
        // adBanner points at this view before any callback can fire.
        adBanner = newRequest;

        newRequest.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                //add banner to visible once load has been fired
                markBannerVisible();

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
                // Failure tracking receives the string form of the MoPub error code.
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

        // The ad unit is set before loadAd, which issues the request for that unit.
        parentContainer.addView(newRequest, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newRequest.setAdUnitId(adConfig.getAdUnit());
        newRequest.loadAd();
    }

    public MopubBannerView(AppCompatActivity activity, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView toRemove, AdsManager.AdsListener listener, List<WeakReference<Object>> visibleBannerList) {
        super(activity, adConfig, parentContainer, toRemove, listener, visibleBannerList);
    }
}
