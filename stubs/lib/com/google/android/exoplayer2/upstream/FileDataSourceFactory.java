/* Stand-in for ExoPlayer 2.9's FileDataSourceFactory (plain ExoPlayer stand-in, see SimpleExoPlayer). */
package com.google.android.exoplayer2.upstream;

public final class FileDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }
}
