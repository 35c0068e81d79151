/* Stand-in for ExoPlayer 2.9's AudioCapabilities (plain ExoPlayer stand-in, see SimpleExoPlayer): no sound is played, so
 * it carries nothing. */
package com.google.android.exoplayer2.audio;

import android.content.Context;

public final class AudioCapabilities {
    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        // Carries no encodings, unlike ExoPlayer's, which reads them from the device.
        return new AudioCapabilities();
    }
}
