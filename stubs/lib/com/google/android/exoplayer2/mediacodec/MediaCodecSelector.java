/* Stand-in for ExoPlayer 2.9's MediaCodecSelector (plain ExoPlayer stand-in, see SimpleExoPlayer): no codecs are chosen. */
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
