/*
 * Mirrors the platform MediaPlayer state machine in a State field, so callers can ask what the
 * player is doing. Calls made in the wrong state are ignored and never reach the player. The usual
 * order is reset, setDataSource, prepareAsync; onPrepared then starts playback, and stop followed
 * by reset returns to IDLE. Errors are logged and recorded as ERROR.
 */
package com.fenvitor.player.library.ui.engine.views.ctl;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * A platform MediaPlayer that keeps track of its state, used to play the default live stream on the offline
 * screens. Once prepared it starts playing; subclasses overriding onPrepared must call super.
 */
public class MediaPlayerStateWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaPlayerStateWrapper";

    public enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, ERROR
    }

    private final MediaPlayer mediaPlayer;
    private State state;

    public MediaPlayerStateWrapper() {
        mediaPlayer = new MediaPlayer();
        // The audio stream type is set here, before any data source is given.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        state = State.IDLE;
    }

    public State getState() {
        return state;
    }

    public void setDataSource(String url) {
        // Calls in any state other than IDLE are silently ignored, so callers reset first.
        if (state != State.IDLE) {
            return;
        }
        try {
            mediaPlayer.setDataSource(url);
            state = State.INITIALIZED;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "setDataSource " + url, e);
            // A failed source leaves ERROR, which only reset clears.
            state = State.ERROR;
        }
    }

    public void prepareAsync() {
        // STOPPED is accepted too, so a stopped player can be prepared again without a reset.
        if (state == State.INITIALIZED || state == State.STOPPED) {
            mediaPlayer.prepareAsync();
            state = State.PREPARING;
        }
    }

    public void stop() {
        if (state == State.PREPARED || state == State.STARTED) {
            mediaPlayer.stop();
            state = State.STOPPED;
        }
    }

    /**
     * Back to idle, from any state
     */
    public void reset() {
        mediaPlayer.reset();
        state = State.IDLE;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = State.PREPARED;
        mp.start();
        state = State.STARTED;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError " + what + " " + extra);
        state = State.ERROR;
        // Returning true marks the error as handled, so the platform does not also call an
        // on-completion listener.
        return true;
    }
}
