/* Stand-in for ExoPlayer 2.9's DefaultLoadControl (plain ExoPlayer stand-in, see SimpleExoPlayer): nothing to control. */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
