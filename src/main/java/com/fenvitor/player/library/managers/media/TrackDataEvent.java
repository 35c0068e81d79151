/*
 * Pairs a stream with the TrackData reported for it, so a receiver knows which stream the track
 * information belongs to. Both values are fixed at construction.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * Track data event.
 */
public class TrackDataEvent {

    private Stream stream;
    private TrackData trackData;

    public TrackDataEvent(Stream stream, TrackData trackData) {

        this.stream = stream;
        this.trackData = trackData;
    }

    public Stream getStream() {
        return stream;
    }

    public TrackData getTrackData() {
        return trackData;
    }
}
