/*
 * Extends the AerServ banner so that it remembers the ad unit it was created for.
 * AerServBannerView uses that id to tell whether the banner already in its container matches the
 * current config; the other two constructors leave the id null.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.aerserv.sdk.AerServBanner;

public class AerServBannerExtended extends AerServBanner {

    public AerServBannerExtended(Context context) {
        super(context);
    }

    private String adUnitId;

    public AerServBannerExtended(Context context, String id) {
        super(context);
        this.adUnitId = id;
    }

    public AerServBannerExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Leaves out the call to super, so the AerServ banner's own handling of window focus changes
     * never runs.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // do not call super
    }
}
