package com.fenvitor.player.library.managers.psiphon;

import android.app.Application;
import android.util.Log;

/**
 * Switch for the Psiphon censorship-circumvention tunnel. When used, the application's URLs are rewritten
 * to go through the tunnel. This build ships no Psiphon tunnel, so it is never used and URLs stay as they are.
 */
public class PsiphonManager {
    private static final String TAG = "PsiphonManager";
    private static PsiphonManager instance;

    public static void initialize(Application application) {
        Log.d(TAG, "initialize");
        instance = new PsiphonManager();
    }

    public static PsiphonManager getInstance() {
        if (instance == null) {
            instance = new PsiphonManager();
        }
        return instance;
    }

    public boolean isUsed() {
        return false;
    }

    /**
     * @return the url to load: through the tunnel when it is used, otherwise the url itself (also null)
     */
    public String formatUrl(String url) {
        return url;
    }
}
