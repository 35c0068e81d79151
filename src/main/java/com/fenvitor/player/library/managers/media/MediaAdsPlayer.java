/*
 * Wraps an ExoPlayer instance for ad playback and reports the ad's end to an AdsPlayerListener.
 * The constructor builds the player and registers this object as its listener. Of all the
 * ExoPlayer and PlayerCallback callbacks, only a player error and playerStopped act, and both call
 * onAdClosed when a listener is set. stop() releases the player, after which the instance holds
 * none.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.fenvitor.player.library.managers.media.icyokhttp.PlayerCallback;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class MediaAdsPlayer implements ExoPlayer.EventListener, PlayerCallback {
    private static final String TAG = MediaAdsPlayer.class.getSimpleName();
    private Context context;
    private ExoPlayer player;
    private Handler handler;
    private AdsPlayerListener adListener;

    public MediaAdsPlayer(Context context) {
        this.context = context;
        // new Handler() with no looper binds to the calling thread's looper, so the constructor
        // must run on a thread that has one.
        handler = new Handler();
        initPlayer();
    }

    private void initPlayer() {

        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector();
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // Uses default track selection and buffering settings.
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        // Registers this object for the EventListener callbacks below.
        player.addListener(this);
    }

    /**
     * Stops and releases the player and clears the field, so a second call does nothing.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // State changes are only logged.
        Log.d(TAG, "onPlayerStateChanged " + playWhenReady + " " + playbackState);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Any playback error is reported to the listener as the ad closing.
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Replaces any earlier listener; null turns reporting off, since both callers check for it.
     */
    public void setAdListener(AdsPlayerListener adListener) {
        this.adListener = adListener;
    }


    @Override
    public void playerMetadata(String metadata, String data) {

    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioSessionId, int bufferSizeInBytes) {

    }

    @Override
    public void playerStarted() {

    }

    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {

    }

    @Override
    public void playerStopped(int i) {
        // A stop reported through PlayerCallback also counts as the ad closing.
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    @Override
    public void playerException(Throwable throwable) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Callbacks for the ad's lifecycle.
     */
    public interface AdsPlayerListener {
        void onAdClosed();

        void onAdStarted();
    }
}
