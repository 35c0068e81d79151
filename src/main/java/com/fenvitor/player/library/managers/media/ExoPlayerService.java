/*
 * Runs as a bound Android service that turns playback actions published by PlayerManager into
 * calls on one current EntryPlayer, and picks the player class from the stream type. Once the app
 * is initialized, either at once or after the Initializer reports success, it subscribes to the
 * action and event streams. handleAction creates, resumes, replaces, pauses, seeks or records,
 * while handleEvent drops the player when an error is reported for its entry. Audio focus is
 * requested before non-YouTube playback and given up on pause, replacement or permanent loss.
 * handleAction and handleEvent are synchronized, so they never interleave on the shared player
 * field.
 */
package com.fenvitor.player.library.managers.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import androidx.annotation.Nullable;
import android.util.Log;

import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;
import rx.functions.Action1;

public class ExoPlayerService extends Service {
    private static final String TAG = ExoPlayerService.class.getSimpleName();

    /**
     * Returned from onBind so that clients in the same process can call the service instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    private State state = State.WAIT;
    private AudioManager audioManager;

    /**
     * The single active player; it is null before the first PLAY, after getPlayer refused, or
     * after an ERROR event for its entry.
     */
    private EntryPlayer player = null;

    /**
     * Set only when a transient focus loss paused a started player, so that the next
     * AUDIOFOCUS_GAIN resumes it; a user pause never sets it, so a regain does not restart that
     * playback.
     */
    private boolean autoResume = false;

    private Subscription entryActionSubscription;
    private Subscription entryEventSubscription;

    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange " + focusChange);
            // YouTube players never request focus here, because play and getPlayer skip the
            // request for them, so their focus changes are ignored.
            if (player == null || player instanceof YoutubePlayer) {
                return;
            }
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if(player != null && PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED) {
                    Log.d(TAG, "pause because of audio focus loss transient");
                    autoResume = true;
                    player.pause();
                }
            }
            else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (autoResume) {
                    autoResume = false;
                    if(player != null) {
                        player.play();
                    }
                }
            }
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // A permanent loss pauses without setting autoResume and then abandons focus,
                // which unregisters this listener until play or getPlayer requests focus again.
                if(player != null && PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED) {
                    Log.d(TAG, "pause because of audio focus loss");
                    player.pause();
                }
                audioManager.abandonAudioFocus(afChangeListener);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is driven by binding, so the system is not asked to recreate it after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // If the app is not ready, the Initializer is created when absent and its result is
        // awaited; success wires up the subscriptions as in the direct path, and failure stops the
        // service.
        if (isAppInitialized()) {
            initExoPlayer();
        } else {
            if (Initializer.getInstance() == null) {
                Initializer.initialize(getApplication());
            }
            Initializer.getInstance().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        Log.d(TAG, "initialized of app was successful");
                        initExoPlayer();
                    } else {
                        Log.d(TAG, "initialized of app failed");
                        stopSelf();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both subscriptions exist only if initExoPlayer ran, so they are null when initialization
        // failed or had not finished.
        if (entryActionSubscription != null) {
            entryActionSubscription.unsubscribe();
        }
        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
        }
    }

    /**
     * True only when the Initializer exists, reports itself initialized, and ApplicationManager
     * holds an application.
     */
    private boolean isAppInitialized() {
        if (Initializer.getInstance() != null) {
            if (Initializer.getInstance().isInitialized()) {
                if (ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplication() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initExoPlayer() {
        // audioManager must be set before the subscriptions deliver actions, since handleAction,
        // play and getPlayer use it.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        entryActionSubscription = PlayerManager.getInstance().subscribeToEntryAction(new Action1<EntryAction>() {
            @Override
            public void call(EntryAction entryAction) {
                handleAction(entryAction);
            }
        });
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent Event) {
                handleEvent(Event);
            }
        });
        MediaPlayerNotificationManager.init(this);
    }

    private enum State {
        PLAY, PREPARE, WAIT, PAUSE, ERRROR
    }

    ;

    /**
     * Only an ERROR for the current player's entry id clears it, so the next PLAY goes through
     * start; an event entry with a null id never matches.
     */
    private synchronized void handleEvent(EntryEvent event) {
        if (player != null) {
            if (event.getState() == EntryEvent.State.ERROR
                    && event.getEntry().getId() != null
                    && event.getEntry().getId().equals(player.getEntry().getId())) {
                // clear player if it's the same entry
                player = null;
            }
        }
    }

    /**
     * Publishes PREPARING before the player is built and hands the result, possibly null, to
     * PlayerManager; when getPlayer refuses because the url is missing or focus was denied, NONE
     * is published with no entry.
     */
    private void start(Stream entry) {
        player = null;
        PlayerManager.getInstance().updateEntry(new EntryEvent(entry, EntryEvent.State.PREPARING, 0));
        player = getPlayer(entry);
        PlayerManager.getInstance().setEntryPlayer(player);
        if (player == null) {
            PlayerManager.getInstance().updateEntry(new EntryEvent(null, EntryEvent.State.NONE, 0));
        }
    }

    private synchronized void handleAction(EntryAction entryAction) {
        Log.d(TAG, "handleAction " + entryAction);
        // PLAY has three cases: with no player one is created; with the same entry id, where two
        // null ids also count as equal, playback resumes after a focus request; otherwise the old
        // player is stopped, its focus released and a new one started, so a player on id a that
        // receives PLAY for b is stopped and start runs for b.
        if (entryAction.getAction() == EntryAction.Action.PLAY) {
            if (player == null) {
                Log.d(TAG, "createPlayer");
                start(entryAction.getEntry());
            } else if (entryAction.getEntry() != null
                    && (player.getEntry().getId() == null
                        ? entryAction.getEntry().getId() == null
                        : player.getEntry().getId().equals(entryAction.getEntry().getId()))) {
                Log.d(TAG, "resume");
                play();
            } else {
                Log.d(TAG, "stop and create");
                player.stop();
                if (!(player instanceof YoutubePlayer)) {
                    audioManager.abandonAudioFocus(afChangeListener);
                }
                start(entryAction.getEntry());
            }
        } else if (entryAction.getAction() == EntryAction.Action.PAUSE) {
            // A PAUSE with no entry pauses whatever is current; otherwise the ids are compared
            // through streamWithSameIdIgnoreAdfull rather than with plain equality.
            if (player != null && (entryAction.getEntry() == null || PlayerManager.getInstance().streamWithSameIdIgnoreAdfull(entryAction.getEntry().getId(), player.getEntry().getId()))) {
                Log.d(TAG, "pause");
                player.pause();
                if (!(player instanceof YoutubePlayer)) {
                    // Abandoning focus after a user pause means no GAIN callback arrives later,
                    // and autoResume stays false anyway.
                    audioManager.abandonAudioFocus(afChangeListener);
                }
            }
        } else if (entryAction.getAction() == EntryAction.Action.SEEK) {
            if (player != null) {
                Log.d(TAG, "seek");
                // The progress is read before seeking so that analytics get the old position.
                long fromPosition = player.getProgress();
                // The action value is multiplied by 1000 for analytics only, while seekToPosition
                // receives it unscaled; a value of 30 gives a toPosition of 30000.
                long toPosition = entryAction.getValue() * 1000;
                player.seekToPosition(entryAction.getValue());
                // The seek is tracked only while PlayerManager reports playback.
                if(PlayerManager.getInstance().isPlaying()) {
                    AnalyticsManager.getInstance().trackSeekEvent(player.getEntry(), fromPosition, toPosition);
                }
            }
        } else if (entryAction.getAction() == EntryAction.Action.START_RECORDING) {
            if (player != null) {
                Log.d(TAG, "start recording");
                player.startRecording();
            }
        } else if (entryAction.getAction() == EntryAction.Action.STOP_RECORDING) {
            if (player != null) {
                Log.d(TAG, "stop recording");
                player.stopRecording();
            }
        }
    }

    private void play() {
        // Starts at 1, the value of AUDIOFOCUS_REQUEST_GRANTED, so a YouTube player skips the
        // request and still passes the check below.
        int result = 1;
        if (!(player instanceof YoutubePlayer)) {
            result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "got audioFocus");
            player.play();
        } else {
            // When focus is denied, the player is left as it was and no event is published.
            Log.d(TAG, "play: result=" + result);
        }
    }

    /**
     * Returns null when the entry or its url is missing, or when focus is denied for a non-YouTube
     * type; otherwise MP4 and MPG map to VideoPlayer, OPUS and VORBIS to AudioPlayer, YOUTUBE to
     * YoutubePlayer, and DAILYMOTION to DailyMotionPlayer.
     */
    private EntryPlayer getPlayer(Stream entry) {
        if (entry != null && entry.getUrl() != null) {
            // Request audio focus for playback
            int result = 1;
            if (entry.getType() != Stream.TypeEnum.YOUTUBE) {
                result = audioManager.requestAudioFocus(afChangeListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);
            }
            // Focus is requested before the player is constructed, so a denied request means no
            // player object is created at all.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (entry.getType() == Stream.TypeEnum.MP4 || entry.getType() == Stream.TypeEnum.MPG) {
                    return new VideoPlayer(getApplicationContext(), entry);
                } else if (entry.getType() == Stream.TypeEnum.OPUS || entry.getType() == Stream.TypeEnum.VORBIS) {
                    return new AudioPlayer(getApplicationContext(), entry);
                } else if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
                    return new YoutubePlayer(getApplicationContext(), entry);
                } else if (entry.getType() == Stream.TypeEnum.DAILYMOTION) {
                    return new DailyMotionPlayer(getApplicationContext(), entry);
                }
                // Any type not matched above, such as a null type, falls back to AudioPlayer.
                return new AudioPlayer(getApplicationContext(), entry);
            } else {
                Log.d(TAG, "getPlayer: result=" + result);
                return null;
            }
        } else {
            Log.e(TAG, "Cannot get player, entry or url are null");
            return null;
        }
    }
}
