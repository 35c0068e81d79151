/*
 * Carries the minutes left on a sleep timer and whether it is still counting (progress) or
 * finished (done); isDone is true only for done.
 */
package com.fenvitor.player.library.managers.media;

/**
 * Sleep timer event.
 */
public class SleepTimerDataEvent {

    private long remainingMinutes;
    public enum Status {
        progress,
        done
    }

    private Status status;

    public SleepTimerDataEvent(long remainingMinutes, Status status) {
        this.remainingMinutes = remainingMinutes;
        this.status = status;
    }

    public boolean isDone() {
        return status == Status.done;
    }

    public long getRemainingMinutes() {
        return remainingMinutes;
    }
}
