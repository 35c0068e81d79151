/* Stand-in for ExoPlayer 2.9's DataSource interface (plain ExoPlayer stand-in, see SimpleExoPlayer): the stand-in player
 * opens and reads the DataSource that the app's factory makes, so the app's own data source code runs on real bytes. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
