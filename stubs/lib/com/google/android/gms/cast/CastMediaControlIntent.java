/* Stand-in for the Cast SDK's CastMediaControlIntent (plain Cast stand-in, see framework/CastContext): the media route
 * category of a Cast receiver application, formed as the SDK forms it. */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
