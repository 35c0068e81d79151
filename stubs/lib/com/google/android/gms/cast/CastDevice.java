/* Stand-in for the Cast SDK's CastDevice (plain Cast stand-in, see framework/CastContext): a type only. */
package com.google.android.gms.cast;

public final class CastDevice {
    private CastDevice() {
    }
}
