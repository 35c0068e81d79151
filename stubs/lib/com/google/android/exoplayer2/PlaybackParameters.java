/* Stand-in for ExoPlayer 2.9's PlaybackParameters (plain ExoPlayer stand-in, see SimpleExoPlayer): a type only. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
