/* Stand-in for Google Play Billing 1.x's BillingClient. There is no Play Store here, so billing is a plain stand-in
 * that answers unpaid: setup OK, no purchases, one SKU detail per SKU asked (placeholder price), and a purchase flow
 * ends with USER_CANCELED. Only a test's own call to recordPurchase may add a purchase. Callbacks run on the main looper. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> purchases = new ArrayList<>();
    private static BillingClient last;
    private static int next;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        last = this;
    }

    /** Test hook, not in the real API: records a purchase of sku, reported to the newest client as a finished flow. */
    public static synchronized Purchase recordPurchase(String sku, @SkuType String skuType) {
        next++;
        Purchase purchase = new Purchase(sku, skuType, System.currentTimeMillis(), "GPA.0000-" + next, "token-" + next);
        purchases.add(purchase);
        BillingClient client = last;
        if (client != null && client.listener != null) {
            client.main.post(() -> client.listener.onPurchasesUpdated(BillingResponse.OK,
                    new ArrayList<>(Collections.singletonList(purchase))));
        }
        return purchase;
    }

    /** Test hook, not in the real API: forgets every recorded purchase. */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (sku != null && !sku.isEmpty()) {
                details.add(new SkuDetails(sku, "$0.99", SkuType.SUBS.equals(params.getSkuType()) ? "P1M" : ""));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    public Purchase.PurchasesResult queryPurchases(@SkuType String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) if (purchase.skuType.equals(skuType)) list.add(purchase);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public int isFeatureSupported(@FeatureType String feature) {
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        synchronized (BillingClient.class) {
            purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        }
        main.post(() -> consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> {
            if (listener != null) listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        });
        return BillingResponse.USER_CANCELED;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }
}
