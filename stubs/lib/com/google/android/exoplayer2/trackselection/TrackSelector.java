/* Stand-in for ExoPlayer 2.9's TrackSelector (plain ExoPlayer stand-in, see SimpleExoPlayer): a type only; the stand-in
 * has no tracks to select. */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
