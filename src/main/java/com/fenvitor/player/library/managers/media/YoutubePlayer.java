/*
 * EntryPlayer for YouTube videos. start, called from the constructor and after a stop, initializes
 * the fragment held in VideoUtils with the configured key. The success callback stores and
 * configures the player, loads the video and subscribes to fullscreen status. YouTube playback
 * callbacks are turned into onPlayStart, onPlayPause, onPlayEnd and onPlayError. The stopped and
 * first flags decide whether play resumes the existing player or re-initializes it, and whether an
 * onStopped callback releases it. All methods that touch this state are synchronized.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Media player for you tube videos
 */

public class YoutubePlayer extends EntryPlayer implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener,
        YouTubePlayer.PlaybackEventListener {

    private YouTubePlayer player;
    private Subscription fullScreenStatusSubscription;

    /**
     * True once the player has been released by an error or an acted-on onStopped, so play must
     * run start again instead of calling a null player.
     */
    private boolean stopped = false;
    /**
     * True from start until the first onPlaying; while true, onStopped is ignored unless stopped
     * is already set.
     */
    private boolean first = true;

    public YoutubePlayer(Context context, Stream stream) {
        super(context, stream);
        start();
    }

    /**
     * Starts the YouTube player instance
     */
    private synchronized void start() {
        Log.d(TAG, "start");
        // Reset so the first onStopped from the new player does not release it before it has
        // played.
        first = true;

        onPlayPrepare();

        Log.d(TAG, "initialize");
        // Requires the fragment to be set in VideoUtils first. The result arrives in
        // onInitializationSuccess or onInitializationFailure.
        VideoUtils.getInstance().getYoutubeFragment().initialize(context.getString(R.string.cfg_youtube_key), this);
    }

    /**
     * Starts playing.
     */
    @Override
    public synchronized void play() {
        Log.d(TAG, "play stopped=" + stopped);
        // A stopped player was released by cleanPlayer, so it is fully re-initialized; otherwise
        // the existing player resumes.
        if (stopped) {
            start();
        } else {
            player.play();
        }

        stopped = false;
    }

    @Override
    public synchronized void pause() {
        Log.d(TAG, "pause");
        if (player == null) {
            Log.d(TAG, "null player");
            return;
        }

        player.pause();
    }

    @Override
    public synchronized void stop() {
        Log.d(TAG, "stop");

        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
            fullScreenStatusSubscription = null;
        }

        cleanPlayer();

        onPlayStop();
    }

    @Override
    protected synchronized long getProgress() {
        if (player != null) {
            try {
                // getCurrentTimeMillis can throw IllegalStateException, for example once the
                // player has been released; the exception is printed and 0 is returned.
                return player.getCurrentTimeMillis();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    protected synchronized void seekToPosition(int position) {
        // Positions arrive in seconds and the YouTube player seeks in milliseconds, so 90 becomes
        // 90000.
        player.seekToMillis(position * 1000);
    }

    /**********
     * EVENT API
     *
     ***********/

    @Override
    public synchronized void onInitializationSuccess(
            YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        Log.d(TAG, "onInitializationSuccess " + stopped);
        this.player = player;
        VideoUtils.getInstance().setYouTubePlayer(player);
        // With the custom-layout flag, fullscreen changes from the player are only posted to
        // FullScreenRequestBus for the app to handle. The app reports the result through
        // FullScreenStatusBus, which the subscription below applies.
        this.player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        this.player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        this.player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean b) {
                Log.d(TAG, "onFullscreen " + b);
                FullScreenRequestBus.getInstance().post(b);
            }
        });
        this.player.setPlayerStateChangeListener(this);
        this.player.setPlaybackEventListener(this);
        this.player.setManageAudioFocus(true);

        // The entry URL is passed as the video identifier that loadVideo expects.
        this.player.loadVideo(entry.getUrl());

        // subscribe to fullscreen events
        fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean fullscreen) {
                        // The subscription lives until stop, but cleanPlayer can null the player
                        // before that, so each status event checks first. Fullscreen switches to
                        // the DEFAULT style and leaving it returns to CHROMELESS.
                        if (YoutubePlayer.this.player != null) {
                            YoutubePlayer.this.player.setFullscreen(fullscreen);
                            YoutubePlayer.this.player.setPlayerStyle(fullscreen ? YouTubePlayer.PlayerStyle.DEFAULT : YouTubePlayer.PlayerStyle.CHROMELESS);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public synchronized void onInitializationFailure(
            YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

        Log.d(TAG, "onInitializationFailure");
        Log.d(TAG, youTubeInitializationResult.name() + " " + youTubeInitializationResult.toString());

        // Only reports the error; stopped stays as it was, so no cleanup happens here.
        onPlayError();
    }

    /**********
     * PLAYER EVENT API
     *
     ***********/

    @Override
    public void onLoading() {
        Log.d(TAG, "onLoading");
    }

    @Override
    public void onLoaded(String s) {
        Log.d(TAG, "onLoaded " + s);
    }

    @Override
    public void onAdStarted() {
        Log.d(TAG, "onAdStarted");
    }

    @Override
    public synchronized void onVideoStarted() {
        Log.d(TAG, "onVideoStarted");
    }

    @Override
    public synchronized void onVideoEnded() {
        Log.d(TAG, "onVideoEnded");

        onPlayEnd();
    }

    @Override
    public synchronized void onError(YouTubePlayer.ErrorReason errorReason) {
        Log.d(TAG, "onError " + errorReason.toString());

        // Reports the error, then marks the player stopped and releases it, so a later play goes
        // through start again.
        onPlayError();

        stopped = true;

        cleanPlayer();
    }

    @Override
    public synchronized void onPlaying() {
        Log.d(TAG, "onPlaying");

        // Clearing first here means any later onStopped is acted on.
        stopped = false;
        first = false;

        onPlayStart();
    }

    @Override
    public synchronized void onPaused() {
        Log.d(TAG, "onPaused");
        // see onStopped
        if (!stopped) {
            onPlayPause();
        }
    }

    @Override
    public synchronized void onStopped() {
        Log.d(TAG, "onStopped " + stopped);
        // ignore only a first stop event
        if (stopped || !first) {
            stopped = true;
            cleanPlayer();
        }
    }

    private void cleanPlayer() {
        if (player != null) {
            player.release();

            player = null;
        }
        // The shared reference is cleared even when there was no player, so VideoUtils never hands
        // out a released one.
        VideoUtils.getInstance().setYouTubePlayer(null);
    }

    @Override
    public void onBuffering(boolean b) {
        Log.d(TAG, "onBuffering " + b);
    }

    @Override
    public void onSeekTo(int i) {
        Log.d(TAG, "onSeekTo " + i);
    }
}
