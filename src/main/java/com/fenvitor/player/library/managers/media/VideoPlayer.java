/*
 * EntryPlayer built on ExoPlayer that renders into the shared view from VideoUtils. The
 * constructor sets play-when-ready without a source, and preparation happens in
 * onPlayerStateChanged once the player reports IDLE while playWhenReady is true. On-demand streams
 * first try a progressive extractor source, and after one error they switch to HLS; live streams
 * always use HLS. Ready, pause and end states are forwarded as onPlayStart, onPlayPause and
 * onPlayEnd. stop is terminal: it sets stopped, releases and nulls the player, and later play
 * calls and state callbacks return early.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Media manager for exo player.
 */
public class VideoPlayer extends EntryPlayer implements ExoPlayer.EventListener {

    private SimpleExoPlayer player;
    /**
     * Set by stop and by a final error; play and onPlayerStateChanged do nothing once it is true.
     */
    private boolean stopped = false;
    /**
     * Set when playback reaches STATE_ENDED, so the next play rewinds to 0 before resuming.
     */
    private boolean ended = false;
    /**
     * True until the first error on an on-demand stream, which switches preparePlayer from the
     * extractor source to HLS.
     */
    private boolean firstTry = true;

    public VideoPlayer(Context context, Stream stream) {
        super(context, stream);

        player = ExoPlayerFactory.newSimpleInstance(context);
        player.addListener(this);
        VideoUtils.getInstance().getExoPlayerView().setPlayer(player);
        player.setPlayWhenReady(true);
    }

    private void preparePlayer() {

        onPlayPrepare();

        String userAgent = Util.getUserAgent(context, Util.getUserAgent(context, context.getString(R.string.cfg_application_name)));
        DefaultDataSourceFactory defaultBandwidthMeter = ExoUtil.createDataSourceFactory(context,  userAgent);

        BaseMediaSource mediaSource;
        // Example: on-demand with firstTry true uses ExtractorMediaSource; after one error,
        // firstTry is false and the same URL is prepared as HLS. Live streams always use HLS.
        if (entry.getLive() || !firstTry) {
            mediaSource = new HlsMediaSource.Factory(defaultBandwidthMeter).createMediaSource(Uri.parse(getUrl()));
        } else {
            mediaSource = new ExtractorMediaSource.Factory(defaultBandwidthMeter).createMediaSource(Uri.parse(getUrl()));
        }

        player.prepare(mediaSource);

        // Only on-demand streams resume from the saved position; live streams skip the seek, and a
        // saved position of 0 needs none.
        if (!entry.getLive() && getLastPosition() != 0) {
            player.seekTo(getLastPosition());
        }
    }

    @Override
    public void play() {

        if (stopped) {
            return;
        }

        // After STATE_ENDED the position sits at the end, so play rewinds first; otherwise setting
        // play-when-ready would end again at once.
        if (ended) {
            ended = false;
            player.seekTo(0);
        }

        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        stopped = true;
        player.setPlayWhenReady(false);
        onPlayStop();
        // The player is released and nulled here, and getProgress returns 0 from then on.
        player.release();
        player = null;

        // The shared view is detached only if it still exists, so a later player can bind to it.
        if (VideoUtils.getInstance().getExoPlayerView() != null) {
            VideoUtils.getInstance().getExoPlayerView().setPlayer(null);
        }
    }

    @Override
    protected long getProgress() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    protected void seekToPosition(int position) {
        // Positions arrive in seconds and ExoPlayer seeks in milliseconds, so 90 becomes 90000.
        player.seekTo(position * 1000);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int s) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
    }

    @Override
    public void onLoadingChanged(boolean b) {
    }

    @Override
    public void onPlayerStateChanged(boolean b, int i) {
        Log.d(TAG, "onPlayerStateChanged " + b + " " + i);
        if (stopped) {
            return;
        }

        // For a live stream, a pause also stops the player, which returns it to IDLE. A later play
        // then meets the IDLE-and-playWhenReady branch below and re-prepares the stream from the
        // live edge.
        if (i == Player.STATE_READY) {
            if (b) {
                onPlayStart();
            } else {
                onPlayPause();
                if (entry.getLive()) {
                    player.stop();
                }
            }
        } else if (i == Player.STATE_ENDED) {
            ended = true;
            onPlayEnd();
        } else if (i == Player.STATE_IDLE && b) {
            Log.d(TAG, "need stream reinitialization (initial play or resume live)");
            preparePlayer();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.d(TAG, "onPlayerError", e);
        // Live streams and second failures are final: the player is marked stopped and the error
        // reported. A first on-demand failure is retried once as HLS.
        if (entry.getLive() || !firstTry) {
            stopped = true;
            onPlayError();
        } else {
            // try again with HLS
            firstTry = false;
            preparePlayer();
        }
    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }
}
