/*
 * Builds the premium section of a settings screen: a purchase panel whose button opens
 * BillingActivity, and a premium panel with the subscription name, period and next renewal date.
 * Which panel shows is decided from PlayBillingManager when the view is generated. For non-premium
 * users it also subscribes to GeneralActionBus, so a later purchase_premium action switches to the
 * premium panel without rebuilding the view. clean ends that subscription.
 */
package com.fenvitor.player.library.billing;

import android.content.Intent;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Premium settings view
 */
public class PremiumSettingsView extends UIComponent {
    public static final String TYPENAME = "premium_admin";

    private View premiumView;
    private View purchaseView;
    private TextView subsName;
    private TextView subsRenewal;
    private TextView goPremium;
    private TextView premiumDescription;
    /**
     * Held only when the user was not premium at generation time; clean unsubscribes and clears
     * it.
     */
    private Subscription actionSubscription;

    public PremiumSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager childFragmentManager,
                               UIObject uiObject, UIObject model) {
        super(context, parent, childFragmentManager, uiObject, model);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_premium_settings, null);

        premiumView = view.findViewById(R.id.premium_view);
        purchaseView = view.findViewById(R.id.purchase_view);

        subsName = (TextView) view.findViewById(R.id.subscription_name);
        subsRenewal = (TextView) view.findViewById(R.id.subscription_renewal);

        goPremium = (TextView) view.findViewById(R.id.go_premium);
        premiumDescription = (TextView) view.findViewById(R.id.premium_description);


        View btnPurchase = purchaseView.findViewById(R.id.subscribe_btn);
        btnPurchase.setOnClickListener(view1 -> {
            Intent billingIntent = new Intent(getContext(), BillingActivity.class);
            getContext().startActivity(billingIntent);
        });

        // Premium users get the premium panel at once; others see the purchase panel and wait for
        // the action PlayBillingManager.handlePurchase posts after a premium purchase.
        if (PlayBillingManager.getInstance().isPremiumUser()) {
            displayPremiumView();

        } else {
            actionSubscription = GeneralActionBus.getInstance().observe()
                    .subscribe(actionID -> {
                                // Matches any action id that begins with purchase_premium, not
                                // only the exact one.
                                if (actionID.startsWith("purchase_premium")) {
                                    displayPremiumView();
                                }
                            }
                            , error -> error.printStackTrace());

            purchaseView.setVisibility(View.VISIBLE);
        }

        goPremium.setText(StringsManager.getInstance().getString(R.string.an_paywall_header));
        premiumDescription.setText(StringsManager.getInstance().getString(R.string.an_paywall_subheader));

        return view;
    }

    /**
     * Display premium view and hide purchase one
     */
    private void displayPremiumView() {
        purchaseView.setVisibility(View.GONE);

        // Replayed details, if already fetched, arrive immediately; the call also starts a new
        // query, so this callback may run more than once.
        PlayBillingManager.getInstance().getSubscriptionDetails().subscribe(new Action1<SkuDetails>() {
            @Override
            public void call(SkuDetails skuDetails) {
                String renewalDate = null;
                // get days included in the subscription period
                Period period = null;
                // Label kept when the period cannot be parsed.
                String renewalPeriod = "30 days";

                // display purchase info
                Purchase premiumPurchase = PlayBillingManager.getInstance().getPurchaseDetails();
                // Leaves the premium panel hidden if the owned premium purchase and the queried
                // product have different ids (compared ignoring case).
                if (!premiumPurchase.getSku().equalsIgnoreCase(skuDetails.getSku())) {
                    Log.e(TAG, "Mismatch in SKU id. Please check billing manager logic");
                    return;
                }

                try {
                    period = ISOPeriodFormat.standard().parsePeriod(skuDetails.getSubscriptionPeriod());
                    // For example P1M gives "1 month", P3M "3 months" and P7D "7 days"; a period
                    // held only in weeks or years leaves both fields zero and gives "0 days".
                    if (period.getMonths() > 0) {
                        if (period.getMonths() > 1) {
                            renewalPeriod = period.getMonths() + " months";
                        } else {
                            renewalPeriod = period.getMonths() + " month";
                        }
                    } else {
                        renewalPeriod = period.getDays() + " days";
                    }

                    // add it to the purchase date
                    DateTime purchaseDate = new DateTime(premiumPurchase.getPurchaseTime());
                    // Adds the period's days, months and milliseconds field to the purchase time;
                    // a purchase made on 10 Mar with P1M shows as "10 Apr".
                    Date nextPayment = purchaseDate.plusDays(period.getDays()).plusMonths(period.getMonths()).plusMillis(period.getMillis()).toDate();
                    renewalDate = new SimpleDateFormat("dd MMM").format(nextPayment);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The panel is shown even when parsing failed, using the default period label and
                // whatever renewalDate holds.
                premiumView.setVisibility(View.VISIBLE);
                subsName.setText(StringsManager.getInstance().getString(R.string.an_paywall_settings_product) + " (" + renewalPeriod + ")");
                subsRenewal.setText(StringsManager.getInstance().getString(R.string.an_paywall_settings_renewal) + " " + renewalDate);
            }
        }, throwable -> throwable.printStackTrace());


    }

    @Override
    public void clean() {
        // Only non-premium views hold a subscription, so the null check covers views generated for
        // premium users.
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
