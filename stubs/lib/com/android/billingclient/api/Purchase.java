/* Stand-in for Play Billing's Purchase, plain (see BillingClient): only BillingClient.recordPurchase makes one. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds the values BillingClient.recordPurchase passes in; unlike Play Billing's Purchase, it is
 * not built from purchase JSON and a signature.
 */
public class Purchase {
    private final String sku;
    final String skuType;
    private final long purchaseTime;
    private final String orderId;
    private final String purchaseToken;

    Purchase(String sku, String skuType, long purchaseTime, String orderId, String purchaseToken) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
