/* Stand-in for the AerServ SDK entry point. The AerServ network is retired and unreachable, so AerServ is a plain
 * stand-in: init marks the SDK initialized; ads preload and show (see AerServConfig, AerServBanner, AerServInterstitial). */
package com.aerserv.sdk;

import android.app.Activity;

public final class AerServSdk {
    private AerServSdk() {
    }

    public static void init(Activity activity, String appId) {
        AerServSettings.initDone = true;
    }

    public static void setGdprConsentFlag(Activity activity, boolean consent) {
    }
}
