/*
 * Plays one on-demand URI in a given PlayerView through its own SimpleExoPlayer. The constructor
 * creates the player, binds it to the view and registers a listener whose only active callback
 * rewinds the player when playback ends. playStream prepares an extractor-based source and starts
 * it. stop only pauses, and release frees the player.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;

import com.fenvitor.player.library.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * A simple implementation for a on demand (not live) video player (neither youtube nor dailymotion).
 */

public class SingleVideoPlayer {

    private Context context;
    private SimpleExoPlayer player;

    public SingleVideoPlayer(Context context, PlayerView playerView) {
        this.context = context;
        player = ExoPlayerFactory.newSimpleInstance(context);
        playerView.setPlayer(player);
        player.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Pausing before seeking to 0 keeps the rewound player from starting over by
                // itself, so it waits at the start for the next playStream.
                if (playbackState == Player.STATE_ENDED) {
                    player.setPlayWhenReady(false);
                    player.seekTo(0);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        });
    }

    public void playStream(Uri uri) {

        // The user agent is built from the configured application name and sent with every request
        // this source makes.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.cfg_application_name)));
        // ExtractorMediaSource reads a single progressive file, not an adaptive HLS playlist.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    public void stop() {
        // Keeps the prepared media and position; a later playStream prepares a new source from
        // scratch.
        player.setPlayWhenReady(false);
    }

    public void release() {
        player.release();
    }

}
