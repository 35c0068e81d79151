package com.fenvitor.player.library.managers.media.icyokhttp;

import android.media.AudioTrack;

/**
 * Callbacks of a stream reader: playback events and the ICY metadata found in the stream.
 */
public interface PlayerCallback {

    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);

    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);
}
