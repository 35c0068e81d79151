/*
 * Paywall screen built in code. onCreate creates the views, and initialize fills them and wires
 * them up, so it relies on those views already existing. Initialize then either finishes at once
 * or shows the price from the subscription details. The subscribe button starts the billing flow,
 * and the activity closes when the action bus reports the purchase. onDestroy releases the two
 * subscriptions that initialize opened.
 */
package com.fenvitor.player.library.billing;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Event;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Paywall screen of the premium subscription: shows the offer and its price, and runs PlayBillingManager's
 * subscription flow. Closes once the subscription is purchased (GeneralActionBus "purchase_premium").
 */
public class BillingActivity extends BaseActivity {

    /**
     * Created in onCreate and filled in initialize; null before onCreate runs.
     */
    private TextView header;
    private TextView subheader;
    private TextView price;
    private Button subscribe;
    private Button close;
    /**
     * Kept so onDestroy can unsubscribe. Both stay null when initialize returns early.
     */
    private Subscription skuDetailsSubscription;
    private Subscription actionSubscription;

    @Override
    protected void onCreate() {
        int padding = getResources().getDimensionPixelSize(R.dimen.an_margin_double);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);

        header = new TextView(this);
        header.setTextSize(22);
        header.setTextColor(Color.BLACK);
        header.setGravity(Gravity.CENTER);
        subheader = new TextView(this);
        subheader.setGravity(Gravity.CENTER);
        price = new TextView(this);
        price.setGravity(Gravity.CENTER);
        subscribe = new Button(this);
        close = new Button(this);
        // Cancel just closes the screen; nothing is tracked.
        close.setOnClickListener(v -> finish());

        content.addView(header);
        content.addView(subheader);
        content.addView(price);
        content.addView(subscribe);
        content.addView(close);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initialize() {
        // The base initialization runs before anything here reads billing state.
        super.initialize();
        PlayBillingManager billingManager = PlayBillingManager.getInstance();
        // Finishing before any text or subscription is set leaves both subscription fields null,
        // which onDestroy's null checks allow for.
        if (billingManager == null || billingManager.isPremiumUser()) {
            // nothing to buy: no billing yet (no station loaded), no premium package, or already subscribed
            finish();
            return;
        }
        // The screen view is tracked only when the offer is really shown.
        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.premium);

        header.setText(StringsManager.getInstance().getString(R.string.an_paywall_header));
        subheader.setText(StringsManager.getInstance().getString(R.string.an_paywall_subheader));
        subscribe.setText(StringsManager.getInstance().getString(R.string.an_subscribe_now));
        close.setText(StringsManager.getInstance().getString(R.string.an_cancel));
        // Each tap tracks the purchase action for the last station and starts the flow. The
        // outcome is not handled here; it arrives as PURCHASE_PREMIUM on the bus.
        subscribe.setOnClickListener(v -> {
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_PREMIUM);
            billingManager.initSubscriptionFlow();
        });

        // The "%@" placeholder in the localized string is replaced with the store's formatted
        // price. Example: "… %@ …" with a price P becomes "… P …". On error, the stack trace is
        // printed and the price stays empty.
        skuDetailsSubscription = billingManager.getSubscriptionDetails().subscribe(skuDetails ->
                price.setText(StringsManager.getInstance().getString(R.string.an_unlimited_live_streaming)
                        .replace("%@", skuDetails.getPrice())), Throwable::printStackTrace);

        // observeOn moves the check and finish() to the main thread, whichever thread posted the
        // action; other actions are ignored.
        actionSubscription = GeneralActionBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> {
                    if (GeneralActionBus.PURCHASE_PREMIUM.equals(action)) {
                        finish();
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    protected void onDestroy() {
        // Both subscriptions are released before super.onDestroy so no callback touches a
        // destroyed activity; the null checks cover the early-finish path.
        if (skuDetailsSubscription != null) {
            skuDetailsSubscription.unsubscribe();
            skuDetailsSubscription = null;
        }
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        super.onDestroy();
    }
}
