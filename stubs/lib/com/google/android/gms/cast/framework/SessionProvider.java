/* Stand-in for the Cast framework's SessionProvider (plain Cast stand-in, see CastContext): a type only. */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
