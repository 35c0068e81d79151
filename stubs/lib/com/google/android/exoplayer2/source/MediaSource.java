/* Stand-in for ExoPlayer 2.9's MediaSource interface (plain ExoPlayer stand-in, see SimpleExoPlayer): a type only. */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
