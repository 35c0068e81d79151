package com.fenvitor.player.library.managers.media;

/**
 * Now-playing track of a live stream, from its ICY StreamTitle (usually "Artist - Title").
 */
public class TrackData {

    private final String streamTitle;

    public TrackData(String streamTitle) {
        this.streamTitle = streamTitle == null ? "" : streamTitle.trim();
    }

    /**
     * Title shown in the media session: the whole StreamTitle.
     */
    public String getTitle() {
        return streamTitle;
    }

    @Override
    public String toString() {
        return streamTitle;
    }
}
