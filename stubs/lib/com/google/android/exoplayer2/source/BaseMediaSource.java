/* Stand-in for ExoPlayer 2.9's BaseMediaSource (plain ExoPlayer stand-in, see SimpleExoPlayer). In place of ExoPlayer's
 * loading machinery it keeps the media's Uri and the DataSource.Factory that the app gave, which the stand-in player opens
 * and reads. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public abstract class BaseMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Stand-in only: the media to open. */
    public final Uri getUri() {
        return uri;
    }

    /** Stand-in only: the app's factory of the DataSource to read it with. */
    public final DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    /** Stand-in only: true when reading to the end leaves the player READY (a playlist) rather than ENDED. */
    public boolean isPlaylist() {
        return false;
    }
}
