/* Stand-in for Google Mobile Ads' AdListener (pre-v20 API), part of the plain ads stand-in (see AdView): the callbacks
 * the code overrides, with empty bodies. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
