/*
 * Builds an ExoPlayer data source factory whose HTTP requests carry the given user agent.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class ExoUtil {
    public static DefaultDataSourceFactory createDataSourceFactory(Context context, String userAgent) {
        // No transfer listener, 8000 ms connect and read timeouts, and redirects between HTTP and
        // HTTPS allowed.
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(userAgent, null, 8 * 1000, 8 * 1000, true);
        // The default factory uses the HTTP factory for network URIs and its own sources for local
        // ones.
        return new DefaultDataSourceFactory(context, null, factory);
    }

}
