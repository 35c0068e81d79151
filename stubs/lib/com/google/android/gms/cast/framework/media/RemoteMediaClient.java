/* Stand-in for the Cast framework's RemoteMediaClient (plain Cast stand-in, see ../CastContext): nothing is played on a
 * device; it keeps the media it is asked to load, counts its position while "playing", and reports its state to its
 * listeners (posted to the main Looper) as a receiver would: load -> PLAYING (or PAUSED without autoplay), stop -> IDLE.
 * Once its session has ended it reports nothing more. */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Playback is simulated from the elapsed-realtime clock: position counts up from the load or seek
 * point while PLAYING, even past the stream duration, and never ends on its own, where a receiver
 * would go IDLE at the end.
 */
public class RemoteMediaClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private long progressIntervalMs = Long.MAX_VALUE;
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!detached && playerState == MediaStatus.PLAYER_STATE_PLAYING) { // ticks only while playing
                for (ProgressListener listener : progressListeners) {
                    listener.onProgressUpdated(getApproximateStreamPosition(), mediaInfo.getStreamDuration());
                }
                handler.postDelayed(this, progressIntervalMs);
            }
        }
    };
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private MediaInfo mediaInfo;
    private long positionMs;
    private long playingSinceMs;
    private boolean detached;

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public int getPlayerState() {
        return playerState;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getApproximateStreamPosition() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING
                ? positionMs + SystemClock.elapsedRealtime() - playingSinceMs : positionMs;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void addProgressListener(ProgressListener listener, long updateIntervalMs) {
        progressListeners.add(listener);
        // All progress listeners share the smallest interval ever given, which removing a listener
        // does not raise; the SDK times each listener by its own interval.
        progressIntervalMs = Math.min(progressIntervalMs, updateIntervalMs);
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, progressIntervalMs);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        positionMs = options.getPlayPosition();
        changeState(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void seek(long positionMs) {
        this.positionMs = positionMs;
        changeState(playerState);
    }

    public void stop() {
        positionMs = getApproximateStreamPosition();
        changeState(MediaStatus.PLAYER_STATE_IDLE);
    }

    private void changeState(int state) {
        playingSinceMs = SystemClock.elapsedRealtime();
        playerState = state;
        handler.removeCallbacks(progressTick);
        if (state == MediaStatus.PLAYER_STATE_PLAYING && !progressListeners.isEmpty()) {
            handler.postDelayed(progressTick, progressIntervalMs);
        }
        handler.post(() -> {
            if (detached) {
                return;
            }
            for (Listener listener : listeners) {
                listener.onSendingRemoteMediaRequest();
                listener.onStatusUpdated();
            }
        });
    }

    /** Stand-in only: its session has ended. */
    public void detach() {
        detached = true;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        handler.removeCallbacks(progressTick);
    }
}
