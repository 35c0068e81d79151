/* Stand-in for Play services' WebImage (part of the plain Cast stand-in, see cast/framework/CastContext): an image URL. */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
