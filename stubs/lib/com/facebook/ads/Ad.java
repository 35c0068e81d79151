/* Stand-in for Facebook Audience Network's Ad. The SDK on Maven depends on the android.support libraries and the ad
 * network is not reachable here, so it is a plain stand-in: a load reports loaded; show() reports opened (displayed),
 * then closed; a shown rewarded video reports its reward (completed), then closed. Callbacks run on the main looper. */
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
