/* Stand-in for the MoPub 5.x SDK entry point. The MoPub ad network is retired and unreachable, so MoPub is a plain
 * stand-in: initializeSdk marks the SDK initialized and reports it on the main looper; no consent dialog is needed;
 * banners and interstitials load (see mobileads.MoPubView, MoPubInterstitial). */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public final class MoPub {
    private static boolean initialized;
    private static PersonalInfoManager personalInfoManager;

    private MoPub() {
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        initialized = true;
        personalInfoManager = new PersonalInfoManager();
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
