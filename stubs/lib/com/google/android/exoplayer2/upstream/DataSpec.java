/* Stand-in for ExoPlayer 2.9's DataSpec (plain ExoPlayer stand-in, see SimpleExoPlayer): what a DataSource opens. The
 * stand-in player always opens the whole media, from its start. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class DataSpec {
    public final Uri uri;
    public final long absoluteStreamPosition;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri) {
        this.uri = uri;
        this.absoluteStreamPosition = 0;
        this.position = 0;
        this.length = C.LENGTH_UNSET;
        this.key = null;
        this.flags = 0;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + "]";
    }
}
