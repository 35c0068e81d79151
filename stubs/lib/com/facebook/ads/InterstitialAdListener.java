/* Stand-in for Facebook Audience Network's InterstitialAdListener, plain (see Ad). */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
