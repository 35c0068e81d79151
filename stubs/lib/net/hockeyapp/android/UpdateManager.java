/* Stand-in for HockeySDK 4.x's UpdateManager, plain (see CrashManager): no update checks. */
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {
    public static void register(Activity activity, String appIdentifier) {
    }
}
