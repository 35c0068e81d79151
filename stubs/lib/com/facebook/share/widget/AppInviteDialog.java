/* Stand-in for the Facebook SDK's AppInviteDialog, plain (see com.facebook.FacebookSdk): nothing to report back. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static void show(Activity activity, AppInviteContent content) {
    }
}
