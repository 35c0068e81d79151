/* Stand-in for Play services' ConnectionResult (part of the plain Cast stand-in, see cast/framework/CastContext): the codes
 * the app compares with. */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
