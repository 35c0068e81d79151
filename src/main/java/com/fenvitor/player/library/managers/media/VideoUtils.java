/*
 * Process-wide, eagerly created holder that lets player classes reach UI objects set elsewhere:
 * the YouTube fragment and player, the ExoPlayer view and the PlayerWebView. It holds plain
 * references with no synchronization, and each getter returns null until its setter has run.
 * YoutubePlayer publishes its player here on initialization and clears it on cleanup.
 */
package com.fenvitor.player.library.managers.media;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Video utility class
 */

public class VideoUtils {

    private static final VideoUtils instance = new VideoUtils();

    public static VideoUtils getInstance() {
        return instance;
    }

    private VideoUtils() {
    }

    private YouTubePlayerSupportFragment youtubeFragment;
    private YouTubePlayer youTubePlayer;

    public YouTubePlayerSupportFragment getYoutubeFragment() {
        return youtubeFragment;
    }

    public void setYoutubeFragment(final YouTubePlayerSupportFragment youtubeFragment) {
        this.youtubeFragment = youtubeFragment;
    }

    public YouTubePlayer getYouTubePlayer() {
        return youTubePlayer;
    }

    public void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }

    private SimpleExoPlayerView exoPlayerView;

    public void setExoPlayerView(SimpleExoPlayerView exoPlayerView) {
        this.exoPlayerView = exoPlayerView;
    }

    public SimpleExoPlayerView getExoPlayerView() {
        return exoPlayerView;
    }

    private PlayerWebView dmPlayer;

    public void setDMPlayer(PlayerWebView dmPlayer) {
        this.dmPlayer = dmPlayer;
    }

    public PlayerWebView getDMPlayer() {
        return dmPlayer;
    }
}
