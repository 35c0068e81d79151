/* Stand-in for Adobe Mobile 4.x's Config. Its Maven artifact needs a Play services artifact that is not served, and
 * analytics must not leave the machine, so Adobe Mobile is a plain stand-in that accepts the calls. */
package com.adobe.mobile;

import android.content.Context;

public final class Config {
    private Config() {
    }

    public static void setContext(Context context) {
    }

    public static void setDebugLogging(Boolean debugLogging) {
    }

    public static void collectLifecycleData() {
    }

    public static void pauseCollectingLifecycleData() {
    }
}
