/* Stand-in for ExoPlayer 2.9's FrameworkMediaCrypto (plain ExoPlayer stand-in, see SimpleExoPlayer): a type only. */
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
