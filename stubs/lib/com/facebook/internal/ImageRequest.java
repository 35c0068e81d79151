/* Stand-in for the Facebook SDK's internal ImageRequest, plain (see com.facebook.FacebookSdk): the Graph picture URL of
 * a profile, in the SDK's form. */
package com.facebook.internal;

import android.net.Uri;

public final class ImageRequest {
    private ImageRequest() {
    }

    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + userId + "/picture?width=" + width + "&height=" + height);
    }
}
