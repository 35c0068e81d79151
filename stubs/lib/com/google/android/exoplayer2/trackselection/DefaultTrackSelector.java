/* Stand-in for ExoPlayer 2.9's DefaultTrackSelector (plain ExoPlayer stand-in, see SimpleExoPlayer): nothing to select. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
