/* Stand-in for Prebid Mobile's InterstitialAdUnit, plain (see Prebid). */
package org.prebid.mobile.core;

public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String code, String configId) {
    }
}
