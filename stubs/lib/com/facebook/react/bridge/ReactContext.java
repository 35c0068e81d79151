/* Stand-in for React Native's ReactContext (plain, no JS runtime; see com.facebook.react.ReactInstanceManager): the
 * application context plus the current activity. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Stand-in only: set by ReactInstanceManager as the host activity changes. */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
