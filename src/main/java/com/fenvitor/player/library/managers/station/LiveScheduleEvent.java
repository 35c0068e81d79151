/*
 * Pairs a program schedule with a display name that StationScheduleManager supplies when the event
 * is built; the setter can replace the name later.
 */
package com.fenvitor.player.library.managers.station;

import com.fenvitor.playerlibrary.model.ProgramSchedule;

public class LiveScheduleEvent {
    private ProgramSchedule programSchedule;
    private String programScheduleName;


    public ProgramSchedule getProgramSchedule() {
        return programSchedule;
    }

    /**
     * StationScheduleManager must have an instance before any event is created.
     */
    public LiveScheduleEvent(ProgramSchedule programSchedule) {
        this.programSchedule = programSchedule;
        this.programScheduleName = StationScheduleManager.getInstance().getProgramScheduleDetails(programSchedule);
    }

    public String getProgramScheduleName() {
        return programScheduleName;
    }

    public void setProgramScheduleName(String programScheduleName) {
        this.programScheduleName = programScheduleName;
    }
}
