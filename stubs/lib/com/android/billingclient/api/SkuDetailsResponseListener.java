/* Stand-in for Play Billing's SkuDetailsResponseListener, plain (see BillingClient): one method, as the code passes
 * lambdas. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList);
}
