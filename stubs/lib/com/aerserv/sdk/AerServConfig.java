/* Stand-in for AerServ's AerServConfig, plain (see AerServSdk): holds the event listener, which the ads report to on
 * the main looper (the listener is read when the event runs, as the code sets it after creating the ad). */
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class AerServConfig {
    private AerServEventListener listener;
    boolean preload;

    public AerServConfig(Context context, String placement) {
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setRefreshInterval(int seconds) {
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    void fire(AerServEvent event, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAerServEvent(event, Arrays.asList(args));
        });
    }
}
