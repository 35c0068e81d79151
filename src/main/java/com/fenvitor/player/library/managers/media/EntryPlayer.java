/*
 * Base class for a per-stream player that turns playback callbacks from its subclasses into state
 * events published through PlayerManager. Subclasses implement play, pause, stop, seekToPosition
 * and getProgress, and call the protected onPlay hooks as their engine changes state. onPlayStart
 * begins a main-thread loop that publishes progress and saves the position every 500 ms, and the
 * stop, pause, end and error hooks cancel it. Resume positions are kept per stream in
 * SharedPreferences. onPlayError can re-enter preparation and schedule play() again, within a
 * 20-second window that starts at the first onPlayPrepare.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.psiphon.PsiphonManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

public abstract class EntryPlayer {
    /**
     * Suffixed with the entry id in the constructor, so log lines from different players can be
     * told apart.
     */
    protected String TAG = getClass().getSimpleName();
    protected Stream entry;
    protected Context context;

    /**
     * Elapsed-realtime mark of the first onPlayStart since the last stop, pause, end or final
     * error; -1 means none, and those hooks report the time since it as the event duration.
     */
    private long playStartTime = -1;
    /**
     * Elapsed-realtime mark of the first onPlayPrepare of the current attempt sequence, cleared by
     * onPlayStart; -1 means unset.
     */
    private long lastInit = -1;
    /**
     * Retry window in milliseconds, measured from lastInit.
     */
    private static long MAX_RETRY_TIME = 20000;

    private static int WHAT_PROGRESS = 0;
    private static int WHAT_PLAY = 1;

    private Handler handler;

    private SharedPreferences sharedPreferences;
    /**
     * Preference key for the saved position, built per entry in the constructor.
     */
    private String KEY_LAST_POSITION;
    /**
     * Last reported position: getProgress divided by 1000.
     */
    private long lastPlayPosition = 0;

    public EntryPlayer(Context context, Stream entry) {
        this.entry = entry;
        this.context = context;

        sharedPreferences = context.getSharedPreferences(EntryPlayer.class.getSimpleName(), Context.MODE_PRIVATE);
        KEY_LAST_POSITION = "last_position_" + entry.getId();

        // Non-live entries with a creation time get it appended, so entry id 7 created at time 123
        // uses last_position_7_123, and a re-created entry with the same id does not reuse the old
        // position.
        if(!entry.getLive() && entry.getCreationTime() != null) {
            KEY_LAST_POSITION = KEY_LAST_POSITION + "_" + entry.getCreationTime().getTime();
        }

        TAG = TAG + "-" + this.entry.getId();
        // Bound to the main looper, so the progress loop and delayed retries run on the main
        // thread whichever thread calls the hooks.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHAT_PROGRESS) {
                    long currentPosition = getProgress();
                    // Example: a getProgress of 12345 gives lastPlayPosition 12, while the
                    // unscaled 12345 is what gets saved for getLastPosition.
                    lastPlayPosition = currentPosition / 1000;
                    updateLastPosition(currentPosition);
                    PlayerManager.getInstance().updateProgress(new ProgressEvent(EntryPlayer.this.entry, (int) lastPlayPosition));
                    // Reschedules itself; the loop ends only when a hook removes WHAT_PROGRESS.
                    sendEmptyMessageDelayed(WHAT_PROGRESS, 500);
                } else if (msg.what == WHAT_PLAY) {
                    // Delivered by the 1-second delayed retry from onPlayError.
                    play();
                }
            }
        };
    }

    public Stream getEntry() {
        return entry;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    /**
     * No-op by default; subclasses that record override this and stopRecording, which the stop,
     * pause, end and error hooks call.
     */
    public void startRecording() {

    }

    public void stopRecording() {

    }

    protected abstract long getProgress();

    protected abstract void seekToPosition(int position);

    protected synchronized void onPlayPrepare() {
        // Only the first prepare since the last onPlayStart sets the mark, so retries do not
        // extend the 20-second window.
        if (lastInit == -1) {
            lastInit = SystemClock.elapsedRealtime();
        }
        // When the last published event is already PREPARING for this same id, as on a retry from
        // onPlayError, no duplicate PREPARING event is sent.
        if (PlayerManager.getInstance().getLastEvent() != null && PlayerManager.getInstance().getLastEvent().getEntry() != null
                && PlayerManager.getInstance().getLastEvent().getEntry().getId() != null
                && PlayerManager.getInstance().getLastEvent().getEntry().getId().equals(entry.getId())
                && PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.PREPARING) {
            Log.d(TAG, "onRestart");
        } else {
            Log.d(TAG, "onPlayPrepare");
            PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.PREPARING, 0));
        }
    }

    /**
     * Subclasses return true to make onPlayError retry instead of publishing ERROR.
     */
    protected boolean shouldRetryOnError() {
        return false;
    }

    protected synchronized void onPlayStart() {
        Log.d(TAG, "onPlayStart");
        // A successful start ends the retry sequence, so a later error gets a fresh 20-second
        // window.
        lastInit = -1;
        if (playStartTime < 0) {
            playStartTime = SystemClock.elapsedRealtime();
        }
        handler.sendEmptyMessage(WHAT_PROGRESS);
        // Cancels any pending retry, so play() is not called again on a player that already
        // started.
        handler.removeMessages(WHAT_PLAY);
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.STARTED, 0));
    }

    protected synchronized void onPlayStop() {
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        handler.removeMessages(WHAT_PLAY);
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.STOPPED, playStartTime > 0 ? (SystemClock.elapsedRealtime() - playStartTime) : 0));
        playStartTime = -1;
    }

    protected synchronized void onPlayPause() {
        Log.d(TAG, "onPlayPause");
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        handler.removeMessages(WHAT_PLAY);
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.PAUSED, playStartTime > 0 ? (SystemClock.elapsedRealtime() - playStartTime) : 0));
        playStartTime = -1;
    }

    protected synchronized void onPlayEnd() {
        Log.d(TAG, "onPlayEnd");
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        handler.removeMessages(WHAT_PLAY);
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.END, playStartTime > 0 ? (SystemClock.elapsedRealtime() - playStartTime) : 0));
        playStartTime = -1;
        // Clears the saved position, so the next playback of this entry starts from zero.
        updateLastPosition(0);
    }

    protected synchronized void onPlayError() {
        Log.d(TAG, "onPlayError " + lastInit);
        stopRecording();
        handler.removeMessages(WHAT_PROGRESS);
        handler.removeMessages(WHAT_PLAY);
        // Retries when allowed and either no prepare was recorded or fewer than 20000 ms have
        // passed since it; for example, a prepare at 0 s and an error at 5 s retries after 1 s,
        // while an error at 21 s publishes ERROR.
        if (shouldRetryOnError() && (lastInit == -1 || SystemClock.elapsedRealtime() - lastInit < MAX_RETRY_TIME)) {
            // Called before scheduling, so lastInit gets set when it was -1.
            onPlayPrepare();
            handler.sendEmptyMessageDelayed(WHAT_PLAY, 1000);
        } else {
            Log.d(TAG, "final error");
            PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.ERROR, playStartTime > 0 ? (SystemClock.elapsedRealtime() - playStartTime) : 0));
            playStartTime = -1;
        }
    }

    private void updateLastPosition(long position) {
        sharedPreferences.edit().putLong(KEY_LAST_POSITION, position).apply();
    }

    protected long getLastPosition() {
        return sharedPreferences.getLong(KEY_LAST_POSITION, 0);
    }

    /**
     * Live streams and ordinary remote streams are URL-encoded and passed through formatUrl;
     * entries of a channel whose id starts with personal_recordings_ use their URL unchanged, and
     * downloaded entries play from the local file path.
     */
    protected String getUrl() {
        if (entry.getLive()) {
            return PsiphonManager.getInstance().formatUrl(Util.getEncodedUrl(entry.getUrl()));
        } else if (entry.getChannel().getId().startsWith("personal_recordings_")) {
            return entry.getUrl();
        } else if (RecordingsManager.getInstance().isDownloaded(entry)) {
            return RecordingsManager.getInstance().getStreamFile(entry).getAbsolutePath();
        } else {
            return PsiphonManager.getInstance().formatUrl(Util.getEncodedUrl(entry.getUrl()));
        }
    }

    public long getLastPlayPosition() {
        return lastPlayPosition;
    }
}
