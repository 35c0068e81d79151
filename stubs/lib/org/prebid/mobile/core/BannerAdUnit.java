/* Stand-in for Prebid Mobile's BannerAdUnit, plain (see Prebid). */
package org.prebid.mobile.core;

public class BannerAdUnit extends AdUnit {
    public BannerAdUnit(String code, String configId) {
    }

    public void addSize(int width, int height) {
    }
}
