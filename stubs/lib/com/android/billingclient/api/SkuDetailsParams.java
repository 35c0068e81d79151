/* Stand-in for Play Billing's SkuDetailsParams, plain (see BillingClient). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * build() returns the builder's single params object; setSkusList copies the list given, and the
 * list is empty until it is set.
 */
public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList = new ArrayList<>();

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setType(@BillingClient.SkuType String type) {
            params.skuType = type;
            return this;
        }

        public Builder setSkusList(List<String> skus) {
            params.skusList = new ArrayList<>(skus);
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
