/* Stand-in for Google Mobile Ads' AdSize (pre-v20 API): ad networks are not reachable here, so the ads SDK is a plain
 * stand-in (see AdView). Only the sizes the code uses; the blank ad views do not size by them. */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * No dimensions here; the SDK's BANNER is 320x50.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
