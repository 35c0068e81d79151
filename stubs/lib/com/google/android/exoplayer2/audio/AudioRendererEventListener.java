/* Stand-in for ExoPlayer 2.9's AudioRendererEventListener (plain ExoPlayer stand-in, see SimpleExoPlayer): a type only. */
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
