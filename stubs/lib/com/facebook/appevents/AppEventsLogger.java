/* Stand-in for the Facebook SDK's AppEventsLogger, plain (see com.facebook.FacebookSdk): nothing leaves the machine. */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
