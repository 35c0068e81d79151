/*
 * Pairs a Stream with one requested Action and an integer value, which defaults to 0 through the
 * two-argument constructor.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

public class EntryAction {

    private Stream entry;
    private Action action;
    /**
     * Unlike the entry and action, the value can be changed after construction through setValue.
     */
    private int value;

    public EntryAction(Action action, Stream entry) {
        this(action, entry, 0);
    }

    public EntryAction(Action action, Stream entry, int value) {
        this.entry = entry;
        this.action = action;
        this.value = value;
    }

    public Stream getEntry() {
        return entry;
    }

    public Action getAction() {
        return action;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public enum Action {
        PLAY, PLAY_CTL, SEEK, PAUSE, START_RECORDING, STOP_RECORDING
    }
}
