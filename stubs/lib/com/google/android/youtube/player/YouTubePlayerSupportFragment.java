/* Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment. The real API is a jar that is not served and
 * plays through the YouTube app, which the host lacks. This plain stand-in is an empty fragment whose player shows no
 * video but reports, for the video id it is given, the states the app waits for (posted to the main Looper):
 * initialize -> success; loadVideo -> loading, loaded, video started, playing; pause/play/seek -> paused/playing/seek.
 * getCurrentTimeMillis counts the time played. Nothing is reported after release(). */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * developerKey is ignored and initialization always succeeds with wasRestored false here; the
     * real API can report onInitializationFailure, for instance for an invalid key.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        final Player player = new Player();
        handler.post(() -> listener.onInitializationSuccess(this, player, false));
    }

    private final class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private boolean released;
        private boolean playing;
        private long positionMs;
        private long playingSinceMs;

        private void post(Runnable r) {
            handler.post(() -> {
                if (!released) {
                    r.run();
                }
            });
        }

        private void setPlaying(boolean play) {
            long now = SystemClock.elapsedRealtime();
            if (playing) {
                positionMs += now - playingSinceMs;
            }
            playingSinceMs = now;
            playing = play;
        }

        @Override
        public void release() {
            setPlaying(false);
            released = true;
        }

        @Override
        public void loadVideo(String videoId) {
            checkReleased();
            positionMs = 0;
            setPlaying(true);
            post(() -> {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                    stateListener.onVideoStarted();
                }
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            });
        }

        @Override
        public void play() {
            checkReleased();
            setPlaying(true);
            post(() -> {
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            });
        }

        @Override
        public void pause() {
            checkReleased();
            setPlaying(false);
            post(() -> {
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            });
        }

        @Override
        public int getCurrentTimeMillis() {
            checkReleased();
            return (int) (playing ? positionMs + SystemClock.elapsedRealtime() - playingSinceMs : positionMs);
        }

        @Override
        public void seekToMillis(int milliSeconds) {
            checkReleased();
            positionMs = milliSeconds;
            playingSinceMs = SystemClock.elapsedRealtime();
            post(() -> {
                if (playbackListener != null) {
                    playbackListener.onSeekTo(milliSeconds);
                }
            });
        }

        private void checkReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        /**
         * Empty here, as are the next four setters, so fullscreen, style and audio focus never
         * change and no fullscreen callback comes, unlike the real player.
         */
        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setManageAudioFocus(boolean manageAudioFocus) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
