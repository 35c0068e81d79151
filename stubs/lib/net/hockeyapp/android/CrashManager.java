/* Stand-in for HockeySDK 4.x's CrashManager. HockeyApp is shut down and 5.x changed this API, so it is a plain stand-in:
 * there are no stored crash reports, so nothing is found and nothing leaves the machine. */
package net.hockeyapp.android;

import android.content.Context;

import net.hockeyapp.android.objects.CrashDetails;

public class CrashManager {
    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
    }

    public static CrashDetails getLastCrashDetails() {
        return null;
    }
}
