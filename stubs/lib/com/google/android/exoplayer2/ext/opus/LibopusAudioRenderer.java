/* Stand-in for ExoPlayer 2.9's Opus extension renderer (plain ExoPlayer stand-in, see SimpleExoPlayer): the extension needs
 * a native libopus, so this renderer receives nothing. */
package com.google.android.exoplayer2.ext.opus;

import com.google.android.exoplayer2.Renderer;

public class LibopusAudioRenderer implements Renderer {
}
