/* Stand-in for ExoPlayer 2.9's ExoPlayer interface (plain ExoPlayer stand-in, see SimpleExoPlayer for why and how it answers). */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    @Deprecated
    interface EventListener extends Player.EventListener {
    }

    void prepare(MediaSource mediaSource);
}
