/*
 * Holds a stream and the media action requested for it; both are set once in the constructor and
 * have no setters.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

public class MediaOperation {
    /**
     * Play, pause and track-navigation requests.
     */
    public enum MediaAction{
        PLAY,
        PAUSE,
        NEXT,
        PREVIOUS
    }

    private Stream entry;

    private MediaAction action;

    public MediaOperation(Stream entry, MediaAction action) {
        this.entry = entry;
        this.action = action;
    }

    public Stream getEntry() {
        return entry;
    }

    public MediaAction getAction() {
        return action;
    }
}
