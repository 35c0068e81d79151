/* Stand-in for the IMA SDK's AdsManager, plain (see ImaSdkFactory). init() reports LOADED (an audio ad); start() reports
 * CONTENT_RESUME_REQUESTED, then COMPLETED, so both of the code's resume paths run. Events run on the main looper and
 * stop once destroy() is called. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final Ad ad = new Ad("audio/mpeg");
    private boolean destroyed;

    AdsManager() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.COMPLETED);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }

    private void fire(AdEvent.AdEventType type) {
        main.post(() -> {
            if (destroyed) return;
            AdEvent event = new AdEvent(type, ad);
            for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) listener.onAdEvent(event);
        });
    }
}
