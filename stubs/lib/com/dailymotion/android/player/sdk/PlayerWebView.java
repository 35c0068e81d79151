/* Stand-in for the Dailymotion Android SDK 0.1.x PlayerWebView. The real one is a WebView running Dailymotion's web player
 * from the network; this plain stand-in is an empty view that plays nothing but reports the events the app waits for,
 * posted to the main Looper: load or play -> "playing", pause -> "pause". getPosition counts the time played (ms). */
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;

public class PlayerWebView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener eventListener;
    private boolean playing;
    private long positionMs;
    private long playingSinceMs;

    public interface EventListener {
        void onEvent(String event, HashMap<String, String> map);
    }

    public PlayerWebView(Context context) {
        super(context);
    }

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setFullscreenButton(boolean fullscreen) {
    }

    public void load(String videoId) {
        positionMs = 0;
        setPlaying(true);
        fire("playing");
    }

    public void play() {
        setPlaying(true);
        fire("playing");
    }

    public void pause() {
        setPlaying(false);
        fire("pause");
    }

    public long getPosition() {
        return playing ? positionMs + SystemClock.elapsedRealtime() - playingSinceMs : positionMs;
    }

    public void seek(double seconds) {
        positionMs = (long) (seconds * 1000);
        playingSinceMs = SystemClock.elapsedRealtime();
    }

    private void setPlaying(boolean play) {
        positionMs = getPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        playing = play;
    }

    private void fire(String event) {
        handler.post(() -> {
            if (eventListener != null) {
                eventListener.onEvent(event, new HashMap<>());
            }
        });
    }
}
