/*
 * Pairs a stream with a playback progress value. MediaPlayerNotificationManager reads only
 * getProgress to refresh its notification text.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * Player progress event. Progress updates.
 */

public class ProgressEvent {

    private int progress;
    private Stream entry;

    public ProgressEvent(Stream entry, int progress) {
        this.entry = entry;
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public Stream getEntry() {
        return entry;
    }
}
