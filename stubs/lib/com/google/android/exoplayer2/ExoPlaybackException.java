/* Stand-in for ExoPlayer 2.9's ExoPlaybackException (plain ExoPlayer stand-in, see SimpleExoPlayer): the error that
 * onPlayerError receives when the media source's DataSource fails. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public static ExoPlaybackException createForSource(java.io.IOException cause) {
        return new ExoPlaybackException(cause);
    }

    public static ExoPlaybackException createForRenderer(Exception cause, int rendererIndex) {
        return new ExoPlaybackException(cause);
    }
}
