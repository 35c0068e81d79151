/* Stand-in for Play Billing's BillingFlowParams, plain (see BillingClient): built as the code builds it; the flow is
 * cancelled whatever it asks. */
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Dropped here; Play Billing keeps them.
         */
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
