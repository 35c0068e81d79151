/* Stand-in for Play services' GoogleApiAvailability (part of the plain Cast stand-in, see cast/framework/CastContext):
 * Play services are not on the host, so the stand-in answers that they are available and the Cast stand-in serves. */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
