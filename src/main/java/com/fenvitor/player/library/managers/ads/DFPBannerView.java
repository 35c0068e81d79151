/*
 * Shows a Google Ad Manager banner (PublisherAdView) inside the container passed to the
 * AdvertisingBannerView base. displayBanner creates the view and adds it to the container, then
 * picks the ad sizes and the width resource from the configured size. It wires the listener
 * callbacks to the base class's tracking and visibility helpers and then starts the load. After
 * each impression it asks AdsManager for the advertising tag of the current station and config,
 * keyed by this view's hash.
 */
package com.fenvitor.player.library.managers.ads;

import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.DFPBannerConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.util.List;

class DFPBannerView extends AdvertisingBannerView {

    public DFPBannerView(AppCompatActivity activity, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView toRemove, AdsManager.AdsListener listener, List<WeakReference<Object>> visibleBannerList) {
        super(activity, adConfig, parentContainer, toRemove, listener, visibleBannerList);
    }

    @Override
    public void displayBanner() {
        // Built on the container's context and attached to the container before the request is
        // made.
        final PublisherAdView ad = new PublisherAdView(parentContainer.getContext());
        ad.setAdUnitId(adConfig.getAdUnit());
        parentContainer.addView(ad);
        // The cast means a config of any other type fails here with a ClassCastException.
        DFPBannerConfig dfpConfig = ((DFPBannerConfig) adConfig);

        // Each size offers a fixed format plus SMART_BANNER as an alternative and records the
        // width dimension resource paired with it. A null size falls back to BANNER with
        // SMART_BANNER and leaves bannerWidthDimension as it was.
        if (dfpConfig.getSize() != null) {
            switch (dfpConfig.getSize()) {
                case SMALL:
                    ad.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM:
                    ad.setAdSizes(AdSize.LARGE_BANNER, AdSize.SMART_BANNER);
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
                case LARGE:
                    ad.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.SMART_BANNER);
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
                // Any other size value sets no ad sizes and leaves bannerWidthDimension unchanged.
                default:
                    break;
            }
        } else {
            ad.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
        }


        // Assigned before any callback can fire, so the impression handler below hashes this same
        // view.
        adBanner = ad;
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onAdFailedToLoad();
                }
                trackBannerFailed(null);
            }

            @Override
            public void onAdLoaded() {

                //add banner to visible once load has been fired
                markBannerVisible();

                if (listener != null) {
                    listener.onAdLoaded();
                }
                trackBannerLoad();
            }

            @Override
            public void onAdClicked() {
                trackBannerClick();
            }

            @Override
            public void onAdImpression() {

                //send ad tracking request only after a banner impression
                trackBannerImpression();

                // The hash ties the tag request to this banner instance; -1 is sent if adBanner is
                // null by then.
                int adHash = adBanner != null ? adBanner.hashCode() : -1;
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, adHash);

            }
        });

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        // An exception thrown synchronously by loadAd is only logged; in that case neither the
        // listener nor the failure tracking is called.
        try {
            ad.loadAd(adRequest);
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

}
