/* Stand-in for ExoPlayer 2.9's TransferListener (plain ExoPlayer stand-in, see SimpleExoPlayer): a type only; the app
 * passes null. */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
