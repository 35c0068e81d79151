/*
 * Shows an ad banner inside a given container and reports its analytics events, with the
 * ad-network-specific work left to subclasses through displayBanner. displayAdBanner is the entry
 * point. It skips all work when a matching banner is already the container's first child, and it
 * hides the container when there is no ad unit. Otherwise it clears the container, lets the
 * subclass attach and load a banner, then pads the label. Subclasses keep their banner in adBanner
 * and call the track and markBannerVisible helpers from ad events. The nested Builder picks the
 * subclass from the simple class name of the config.
 */
package com.fenvitor.player.library.managers.ads;

import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AdvertisingBannerView {

    protected final static String TAG = "AdvertisingBannerView";
    /**
     * Loads and failed loads are tracked only when the app log level equals this value exactly,
     * while impressions and clicks use the next constant as a lower bound.
     */
    private static final int BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL = Log.WARN;
    private static final int BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL = Log.INFO;
    protected ViewGroup parentContainer;
    protected TextView adLabel;
    protected AppCompatActivity activityContext;
    protected AdvertisingConfig adConfig;
    protected AdsManager.AdsListener listener;
    /**
     * Weak references to created banners, shared with whoever supplied the list; subclasses append
     * each banner they create.
     */
    protected List<WeakReference<Object>> banners;
    /**
     * Holds a dimension resource id, not pixels, read by setupText; it starts at the small banner
     * width and a subclass may switch it before setupText runs.
     */
    protected int bannerWidthDimension;

    /**
     * The current ad-network banner; it is reset to null whenever the container is cleared, and
     * its hash code identifies it in analytics.
     */
    protected Object adBanner;
    protected int adLogLevel;

    public AdvertisingBannerView(AppCompatActivity activity, AdvertisingConfig config,
                                 ViewGroup parentContainer, TextView adLabel, AdsManager.AdsListener listener,
                                 List<WeakReference<Object>> banners) {
        this.adConfig = config;
        this.listener = listener;
        this.activityContext = activity;
        this.parentContainer = parentContainer;
        this.banners = banners;
        this.adLabel = adLabel;
        this.bannerWidthDimension = R.dimen.an_banner_small_width;
        // Falls back to 0 when the application manager is not available, and at 0 none of the
        // tracking helpers send anything, since 0 is below the impression threshold and differs
        // from the load level.
        this.adLogLevel = ApplicationManager.getInstance() != null ? ApplicationManager.getInstance().getAppLogLevel() : 0;
    }

    /**
     * Called only after the container was emptied and made visible; an implementation creates the
     * banner, adds it to parentContainer and starts loading it.
     */
    abstract void displayBanner();

    /**
     * Display banner in the player bottom
     */
    public void displayAdBanner() {

        // do not create again the same ad in our views
        if (isAdAlreadyAttached()) {
            // Returning here leaves the existing banner, its listeners and the label padding
            // untouched.
            return;
        }

        // hide the container when there is no ad unit to load
        if (adConfig == null || TextUtils.isEmpty(adConfig.getAdUnit())) {
            // Also hides the label, so a missing config leaves no empty ad slot on screen.
            hideAdContainer();
            return;
        }

        Log.d(TAG, "displayBanner " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit());
        // Must run before displayBanner: it removes any previous banner and clears adBanner so the
        // new banner starts from an empty container.
        showAdContainer();
        displayBanner();

        // Runs after displayBanner so that a subclass that switched bannerWidthDimension gets
        // padding computed for the new width.
        setupText();
    }

    //check to see if we already created an AdView with the same ad unit
    protected boolean isAdAlreadyAttached() {
        // Only the first child is inspected and only an AdView counts; subclasses that use other
        // view types override this check.
        return (parentContainer.getChildCount() > 0 && parentContainer.getChildAt(0) instanceof AdView && ((AdView) parentContainer.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit()));
    }

    protected void trackBannerImpression() {
        // With Android's INFO=4 and WARN=5, an app level of 4, 5 or 6 sends impressions and
        // clicks, while 0 sends nothing.
        if (adLogLevel >= BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdImpression(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    protected void trackBannerClick() {
        if (adLogLevel >= BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdClick(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    protected void trackBannerLoad() {
        // Exact match: app level 5 sends load events, but levels 4 and 6 do not.
        if (adLogLevel == BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdLoad(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    protected void trackBannerFailed(String error) {
        if (adLogLevel == BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdFailed(getStation(), adConfig.getId(), error, bannerInstanceId());
        }
    }

    private String bannerInstanceId() {
        // Returns "-1" until a subclass assigns adBanner, for example right after showAdContainer
        // has cleared it.
        return String.valueOf(adBanner != null ? adBanner.hashCode() : -1);
    }

    protected void markBannerVisible() {
        //mark parent container as visible
        parentContainer.setVisibility(View.VISIBLE);
        if (adLabel != null) {
            adLabel.setVisibility(View.VISIBLE);
        }
    }

    protected void setupText() {
        if (adLabel != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activityContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            try {
                int bannerWidth = parentContainer.getContext().getResources().getDimensionPixelSize(bannerWidthDimension);
                // Pads the label's right side by half the free horizontal space: for a 1080 px
                // screen and a 960 px banner the padding is 60 px, so the text ends where a
                // centered banner of that width ends.
                int paddingRight = (metrics.widthPixels - bannerWidth) / 2;
                adLabel.setPadding(0, 0, paddingRight, 0);
            } catch (Exception e) {
                Log.e(TAG, "Could not handle banner dimension:" + bannerWidthDimension, e);
            }
        }

    }

    // ======================= UTILS ===================================================================================================

    private void hideAdContainer() {
        parentContainer.setVisibility(View.GONE);
        if (adLabel != null) {
            adLabel.setVisibility(View.GONE);
        }
    }

    private void showAdContainer() {
        parentContainer.setVisibility(View.VISIBLE);
        // Leaves the container empty so isAdAlreadyAttached cannot match a stale view on the next
        // call.
        parentContainer.removeAllViews();
        adBanner = null;
    }

    private Station getStation() {
        // Reads the last station on every call, so each event is tagged with the station that is
        // current when it fires.
        return ApplicationManager.getInstance().getLastStation();
    }

    // ======================= BUILDER ===================================================================================================
    public static Builder builder(AppCompatActivity activity) {
        return new Builder(activity);
    }

    static final class Builder {
        private AdvertisingConfig adConfig;
        private ViewGroup parentContainer;
        private TextView adLabel;
        private AppCompatActivity activityContext;
        private AdsManager.AdsListener listener;
        /**
         * Defaults to a fresh list, so banners are tracked privately unless withBanners supplies a
         * shared one.
         */
        protected List<WeakReference<Object>> banners = new ArrayList<>();

        public Builder(AppCompatActivity activity) {
            this.activityContext = activity;
        }

        public Builder withAdConfig(AdvertisingConfig config) {
            this.adConfig = config;
            return this;
        }

        public Builder withParentContainer(ViewGroup container) {
            this.parentContainer = container;
            return this;
        }

        public Builder withAdsLabel(TextView label) {
            this.adLabel = label;
            return this;
        }

        public Builder withAdListener(AdsManager.AdsListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withBanners(List<WeakReference<Object>> banners) {
            this.banners = banners;
            return this;
        }

        public AdvertisingBannerView build() {
            // skip creating ad banner view if no config is sent
            if (adConfig == null) {
                // Callers must handle null, which is also returned when the config type is
                // unknown.
                return null;
            }

            try {
                // create the appropriate banner type based on the received preference
                switch (AdvertisingConfigEnum.valueOf(adConfig.getClass().getSimpleName())) {

                    case AdmobBannerConfig:
                        return new AdmobBannerView(activityContext, adConfig, parentContainer, adLabel, listener, banners);
                    case DFPBannerConfig:
                        return new DFPBannerView(activityContext, adConfig, parentContainer, adLabel, listener, banners);
                    case FacebookBannerConfig:
                        return new FacebookBannerView(activityContext, adConfig, parentContainer, adLabel, listener, banners);
                    case AerServBannerConfig:
                        return new AerServBannerView(activityContext, adConfig, parentContainer, adLabel, listener, banners);
                    case MopubBannerConfig:
                        return new MopubBannerView(activityContext, adConfig, parentContainer, adLabel, listener, banners);
                    case PrebidBannerConfig:
                        return new PrebidBannerView(activityContext, adConfig, parentContainer, adLabel, listener, banners);
                }

            } catch (Exception e) {
                // The error is logged and null is returned instead of being rethrown, so an
                // exception from a subclass constructor is also caught here.
                Log.e(TAG, "Could not create adview for:" + adConfig.getAdUnit(), e);
            }

            return null;
        }

    }
}
