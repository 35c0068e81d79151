/* Stand-in for ExoPlayer 2.9's C (constants), part of the plain ExoPlayer stand-in: ExoPlayer is not used here because it
 * decodes through the device's codecs, which the host (Robolectric) does not have. Only the constants the code uses. */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
