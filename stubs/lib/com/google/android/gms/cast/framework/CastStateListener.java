/* Stand-in for the Cast framework's CastStateListener (plain Cast stand-in, see CastContext); the app passes a lambda. */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
