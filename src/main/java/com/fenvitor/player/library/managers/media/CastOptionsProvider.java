package com.fenvitor.player.library.managers.media;

import android.content.Context;

import com.fenvitor.player.library.R;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

/**
 * Cast options named in the manifest (OPTIONS_PROVIDER_CLASS_NAME): the receiver application id is
 * R.string.google_cast_id, the one PlayerManager and PlayerViewCastUtil look for in the route selector.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.google_cast_id))
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
