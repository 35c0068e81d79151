/* Stand-in for ExoPlayer 2.9's Timeline (plain ExoPlayer stand-in, see SimpleExoPlayer): a type only. */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
