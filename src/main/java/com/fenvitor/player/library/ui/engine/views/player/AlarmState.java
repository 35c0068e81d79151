/*
 * A mutable in-memory holder for the alarm. It starts disabled, set to its creation time, with no
 * repeat days (a one-time alarm) and no stream to play.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Alarm clock settings: on/off, time, repeat week days and the stream to play. Kept in memory.
 */
public class AlarmState {

    private boolean enabled;
    /**
     * Starts at the moment the state is created, so getAlarmDate returns a value before any edit.
     */
    private Calendar alarmDate = Calendar.getInstance();
    /** Calendar.DAY_OF_WEEK values; empty = one-time alarm. */
    private List<Integer> repeatCalendarDays = new ArrayList<>();
    private Stream streamToPlay;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isRepeat() {
        return !repeatCalendarDays.isEmpty();
    }

    public Calendar getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(Calendar alarmDate) {
        this.alarmDate = alarmDate;
    }

    public List<Integer> getRepeatCalendarDays() {
        return repeatCalendarDays;
    }

    public void setRepeatCalendarDays(List<Integer> repeatCalendarDays) {
        // A null list becomes an empty one, so isRepeat and contains never meet null. A non-null
        // list is stored as given, not copied.
        this.repeatCalendarDays = repeatCalendarDays != null ? repeatCalendarDays : new ArrayList<Integer>();
    }

    public Stream getStreamToPlay() {
        return streamToPlay;
    }

    public void setStreamToPlay(Stream streamToPlay) {
        this.streamToPlay = streamToPlay;
    }

    public String getStreamToPlayUrl() {
        // Returns null when no stream has been chosen.
        return streamToPlay != null ? streamToPlay.getUrl() : null;
    }
}
