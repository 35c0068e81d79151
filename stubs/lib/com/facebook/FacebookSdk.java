/* Stand-in for the Facebook SDK's FacebookSdk. The SDK on Maven depends on the android.support libraries and Facebook
 * is not reachable here, so the SDK (core, login, share, app events) is a plain stand-in: nobody is signed in until the
 * login flow runs, which then succeeds for a placeholder account (see login.LoginManager); share dialogs report success. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setApplicationId(String applicationId) {
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
