/* Stand-in for ExoPlayer 2.9's TrackGroupArray (plain ExoPlayer stand-in, see SimpleExoPlayer): a type only. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
