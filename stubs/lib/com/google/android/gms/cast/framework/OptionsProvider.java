/* Stand-in for the Cast framework's OptionsProvider (plain Cast stand-in, see CastContext): the app's provider, named in the
 * manifest meta-data OPTIONS_PROVIDER_CLASS_NAME, gives the receiver application id. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
