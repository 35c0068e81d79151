/*
 * Builds an ad slot component from its UI attributes. It inflates a labelled container, asks the
 * ads manager to fill it either by a layout view id or by a direct ad unit id, then listens on two
 * buses. A premium-purchase action on the general bus collapses the slot, and tab changes pause or
 * resume the banner depending on whether this component's tab is the one now shown. The
 * subscriptions made in generateView are released in clean, which also removes the banner for the
 * resolved unit.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.graphics.Color;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.station.TabChangedBus;

import rx.Subscription;

public class ANAdsPreview extends UIComponent {
    public static final String TYPENAME = "ads_preview";
    private Subscription actionSubscription;
    private Subscription tabChangedSubscription;
    private String adViewId;

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public ANAdsPreview(AppCompatActivity componentActivity, UIComponent parentComp, FragmentManager fragmentManager, UIObject masterObj, UIObject detailsObj) {
        super(componentActivity, parentComp, fragmentManager, masterObj, detailsObj);
    }


    /**
     * Resolved in generateView and reused by the tab listener and by clean, so both pass null to
     * the ads manager when no unit was resolved.
     */
    private String adUnitId;

    @Override
    protected View generateView() {
        final ViewGroup adContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.an_ad_native_master_detail, null);
        final ViewGroup adView = adContainer.findViewById(R.id.ads_container);
        final TextView ttAdLabel = adContainer.findViewById(R.id.ads_label);

        int textColor = getColorUIAttribute("text_color", Color.BLACK);
        ttAdLabel.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
        ttAdLabel.setTextColor(textColor);
        ttAdLabel.setAlpha(0.5f);

        try {
            // A missing ad_unit attribute leaves adViewId null, which makes getAdUnit fall back to
            // the ad_unit_id attribute.
            adViewId = getUIAttribute("ad_unit") != null ? getUIAttribute("ad_unit").getStringValue() : null;
            adUnitId = getAdUnit(adViewId);
            Log.d(TAG, "load ad adViewId: " + adViewId + "; adUnitId: " + adUnitId);
            // A non-empty view id takes precedence and loads the layout ad. A view id that is
            // present but empty still has its unit looked up through the manager and then falls to
            // the unit-id branch.
            if (adViewId != null && !adViewId.isEmpty()) {
                AdsManager.getInstance().loadLayoutAd(adView, ttAdLabel, adViewId, null, true);
            } else if (adUnitId != null && !adUnitId.isEmpty()) {
                AdsManager.getInstance().loadAdForAdUnitId(adView, ttAdLabel, null, true, adUnitId);
            }
        } catch (Exception ex) {
            // Any failure while reading attributes or loading is only logged; the view is still
            // returned and the listeners are still attached.
            Log.e(TAG, "failed to load ad preview: " + ex.getMessage());
        }

        // Only PURCHASE_PREMIUM is acted on; other action names fall through the switch, and
        // errors from the bus are swallowed.
        actionSubscription = GeneralActionBus.getInstance().observe().subscribe(action -> {
            switch (action) {
                case GeneralActionBus.PURCHASE_PREMIUM:
                    adContainer.removeAllViews();
                    ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                    // Zeroing the height along with setting GONE collapses the slot in place after
                    // its ad views are dropped.
                    layoutParams.height = 0;
                    adContainer.setVisibility(View.GONE);
                    break;
            }
        }, error -> {
        });
        // Each tab change is compared with this component's tab_position attribute, which defaults
        // to 0. For example, with tab_position 2, a new position of 2 resumes the banner and any
        // other position pauses it.
        tabChangedSubscription = TabChangedBus.getInstance().observe().subscribe(newPosition -> {
            int tabPosition = getUIAttributeIntValue("tab_position", 0);
            if (tabPosition == newPosition) {
                Log.d(TAG, "on tab changed - resume adView");
                AdsManager.getInstance().resumeBannerForAdUnit(adUnitId);
            } else {
                Log.d(TAG, "on tab changed - pause adView");
                AdsManager.getInstance().pauseBannerForAdUnit(adUnitId);
            }
        });
        return adContainer;
    }

    /**
     * With a view id, this asks the ads manager to map it to a unit; otherwise it reads the
     * ad_unit_id attribute. It yields null when neither is available.
     */
    private String getAdUnit(String adViewId) {
        String adViewUnit = null;
        if (adViewId != null) {
            adViewUnit = AdsManager.getInstance().getAdUnitIdForViewId(adViewId);
        } else if (getUIAttribute("ad_unit_id") != null) {
            adViewUnit = getUIAttribute("ad_unit_id").getStringValue();
        }
        return adViewUnit;
    }

    @Override
    public void clean() {
        // Unsubscribing stops bus callbacks reaching a discarded view, and nulling the fields lets
        // a repeated clean skip them.
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        if (tabChangedSubscription != null) {
            tabChangedSubscription.unsubscribe();
            tabChangedSubscription = null;
        }
        // The banner is removed before the base cleanup runs.
        AdsManager.getInstance().removeMainBannerForAdUnitId(adUnitId);
        super.clean();
    }
}
