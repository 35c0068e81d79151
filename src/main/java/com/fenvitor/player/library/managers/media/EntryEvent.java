/*
 * Records a Stream, its State and a time value as one playback state change. The State enum lists
 * the states an event can carry.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

public class EntryEvent {

    public enum State {
        PAUSED, ERROR, STARTED, PREPARING, NONE, STOPPED, END
    }

    private State state;
    private Stream entry;
    private long time;
    /**
     * No constructor or setter shown here assigns it, so getStationId returns null.
     */
    private String stationId;

    public EntryEvent(Stream entry, State state, long time) {
        this.state = state;
        this.time = time;
        this.entry = entry;
    }

    public State getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public Stream getEntry() {
        return entry;
    }

    public String getStationId() {
        return stationId;
    }

    @Override
    public String toString() {
        // Gives, for example, "id(name)-STARTED", or "no entry-ERROR" when the entry is null.
        return (entry!=null?entry.getId()+"("+entry.getName()+")":"no entry")+"-"+state.name();
    }
}
