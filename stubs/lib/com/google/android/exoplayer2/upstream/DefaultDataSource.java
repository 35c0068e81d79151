/* Stand-in for ExoPlayer 2.9's DefaultDataSource (plain ExoPlayer stand-in, see SimpleExoPlayer): a file or content Uri is
 * read through a stream, anything else through the base (HTTP) data source. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

/**
 * This stub sends content Uris to a ContentResolver stream, file or scheme-less Uris to
 * FileDataSource and all others to the HTTP source, while ExoPlayer also reads asset, raw-resource
 * and data Uris itself.
 */
public final class DefaultDataSource implements DataSource {
    private final Context context;
    private final DataSource baseDataSource;
    private DataSource fileDataSource;
    private InputStream contentStream;
    private DataSource current;
    private Uri uri;

    DefaultDataSource(Context context, DataSource baseDataSource) {
        this.context = context;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = dataSpec.uri.getScheme();
        if ("content".equals(scheme)) {
            contentStream = context.getContentResolver().openInputStream(dataSpec.uri);
            if (contentStream == null) {
                throw new IOException("Could not open " + dataSpec.uri);
            }
            contentStream.skip(dataSpec.position);
            return C.LENGTH_UNSET;
        }
        if (scheme == null || "file".equals(scheme)) {
            fileDataSource = fileDataSource != null ? fileDataSource : new FileDataSource();
            current = fileDataSource;
        } else {
            current = baseDataSource;
        }
        return current.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (contentStream != null) {
            int n = contentStream.read(buffer, offset, readLength);
            return n < 0 ? C.RESULT_END_OF_INPUT : n;
        }
        return current.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        try {
            if (contentStream != null) {
                contentStream.close();
            } else if (current != null) {
                current.close();
            }
        } finally {
            contentStream = null;
            current = null;
        }
    }
}
