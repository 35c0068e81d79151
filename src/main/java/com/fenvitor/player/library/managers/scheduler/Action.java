/*
 * Holds one periodic task for ActionScheduler: its id, its interval, the callback and when it last
 * ran. The scheduler compares `lastExecuted + interval` with the current time to decide when the
 * callback is due.
 */
package com.fenvitor.player.library.managers.scheduler;

import rx.functions.Action0;

public class Action {
    /**
     * Zero means "never run", so for any interval up to the current epoch time the first scheduler
     * check counts the action as expired.
     */
    private long lastExecuted = 0;
    private String id;
    private long interval;
    private Action0 action;
    private Runnable runnable;

    public Action(String id, long interval, Action0 action) {
        this.id = id;
        this.interval = interval;
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getLastExecuted() {
        return lastExecuted;
    }

    public void setLastExecuted(long lastExecuted) {
        this.lastExecuted = lastExecuted;
    }

    public Action0 getAction() {
        return action;
    }

    public void setAction(Action0 action) {
        this.action = action;
    }

    public Runnable getRunnable() {
        // The Runnable is created once and reused. It reads the `action` field when it runs, so a
        // later `setAction` also changes what an already obtained Runnable calls.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    action.call();
                }
            };
        }
        return this.runnable;
    }
}
