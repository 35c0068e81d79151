/*
 * Runs registered callbacks periodically on a background thread while the app is visible. A tick
 * thread repeatedly checks the registered actions, hands the earliest due one to a separate
 * execution thread and reschedules itself for when the next action falls due. All access to the
 * action list goes through synchronized methods, so registration, unregistration, visibility
 * changes and ticks do not interleave. Ticking starts when the first action is registered or the
 * app becomes visible with actions present. It stops when the list empties or the app is hidden.
 * `initialize` must run after AppStateManager is available and before `getInstance` is used.
 */
package com.fenvitor.player.library.managers.scheduler;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import rx.functions.Action0;
import rx.functions.Action1;

public class ActionScheduler {
    private static final String TAG = ActionScheduler.class.getSimpleName();

    /**
     * Delay in milliseconds before the next tick when more than one action was overdue or when the
     * scheduling step threw.
     */
    private static final int DELAY = 1000;
    private static ActionScheduler instance;

    private List<Action> actions = new ArrayList<>();
    private Comparator<Action> comparator = new Comparator<Action>() {
        @Override
        public int compare(Action o1, Action o2) {
            // Orders actions by due time (`lastExecuted + interval`) and breaks ties by
            // `lastExecuted`. An action with last=1000 and interval=500 and one with last=0 and
            // interval=1500 are both due at 1500, and the one with last=0 sorts first.
            int c = Long.valueOf(o1.getLastExecuted() + o1.getInterval()).compareTo(o2.getLastExecuted() + o2.getInterval());

            if (c != 0) {
                return c;
            }
            return Long.valueOf(o1.getLastExecuted()).compareTo(o2.getLastExecuted());
        }
    };
    private Handler tickHandler;
    /**
     * Callbacks run on their own thread, so a slow action does not hold up the tick loop.
     */
    private Handler executionHandler;
    private Runnable runnable;

    private ActionScheduler() {
        Log.d(TAG, "construct");
        // This subscription is made before `tickHandler` exists, which is why `stopTicking` checks
        // it for null.
        AppStateManager.getInstance().getAppVisibleObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onAppVisibleChange(aBoolean);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        Log.d(TAG, "create thread");
        HandlerThread tickThread = new HandlerThread("tick thread");
        Log.d(TAG, "start thread");
        tickThread.start();
        Log.d(TAG, "create handler");
        tickHandler = new Handler(tickThread.getLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                onTick();
            }
        };

        HandlerThread executionThread = new HandlerThread("execution thread");
        Log.d(TAG, "start handler");
        executionThread.start();
        executionHandler = new Handler(executionThread.getLooper());
    }

    public static void initialize() {
        instance = new ActionScheduler();
    }

    synchronized private void onAppVisibleChange(boolean visible) {
        // Becoming visible resumes ticking only when there is something to run.
        if (visible) {
            if (actions.size() > 0) {
                startTicking();
            }
        } else {
            stopTicking();
        }
    }

    public static final ActionScheduler getInstance() {
        return instance;
    }

    /**
     * The interval is compared with `System.currentTimeMillis` differences, so it is in
     * milliseconds. Registering the first action starts ticking whether or not the app is
     * currently visible.
     */
    synchronized public String register(Action0 action, int interval) {
        // The random UUID is the only handle the caller gets for `unregister`.
        String actionId = UUID.randomUUID().toString();
        Action a = new Action(actionId, interval, action);
        actions.add(a);
        if (actions.size() == 1) {
            startTicking();
        }
        return actionId;
    }

    synchronized public void unregister(String actionId) {
        Iterator<Action> iterator = actions.iterator();
        // Every action with this id is removed. An unknown id changes nothing, though an empty
        // list still stops ticking.
        while (iterator.hasNext()) {
            Action next = iterator.next();
            if (next.getId().equals(actionId)) {
                iterator.remove();
            }
        }

        if (actions.size() == 0) {
            stopTicking();
        }
    }

    /**
     * This runs on the tick thread and holds the same lock as `register` and `unregister`.
     */
    synchronized private void onTick() {
        Log.d(TAG, "onTick");
        if (actions.size() == 0) {
            Log.d(TAG, "noActions");
            stopTicking();
            return;
        }
        long nextRun = DELAY;
        try {
            List<Action> expiredActions = findExpiredActions();
            // Only the earliest due action runs per tick. With three overdue actions, one is
            // posted and the next tick comes 1000 ms later, so a backlog drains one action per
            // second.
            if (expiredActions.size() > 0) {
                Log.i(TAG, "Execute action for client:" + expiredActions.get(0).getId());
                executionHandler.post(expiredActions.get(0).getRunnable());
                // `lastExecuted` is set when the callback is posted, not when it finishes, so the
                // interval counts from hand-off to the execution thread.
                expiredActions.get(0).setLastExecuted(System.currentTimeMillis());
                if (expiredActions.size() == 1) {
                    // The delay can be zero or negative for an already overdue action, and
                    // `postDelayed` then runs the tick as soon as possible. For an action due at
                    // 1500 with the current time at 1200, the next tick is 300 ms away.
                    nextRun = findNextRun();
                }
            } else {
                nextRun = findNextRun();
            }
        } catch (Throwable ex) {
            Log.e(TAG, "Error ocurred when trying to schedule tick", ex);
        }
        // the next tick is scheduled even if finding the actions failed
        tickHandler.removeCallbacks(runnable);
        tickHandler.postDelayed(runnable, nextRun);
    }

    private void startTicking() {
        Log.d(TAG, "startTicking");
        tickHandler.postDelayed(runnable, 0);
    }

    private void stopTicking() {
        Log.d(TAG, "stopTicking");
        if (tickHandler != null) {
            tickHandler.removeCallbacks(runnable);
        }
    }

    private long findNextRun() {
        Collections.sort(actions, comparator);
        // Sorting reorders the shared `actions` list in place, and the head is then the action due
        // soonest.
        return actions.get(0).getLastExecuted() + actions.get(0).getInterval() - System.currentTimeMillis();
    }

    private List<Action> findExpiredActions() {
        List<Action> expired = new ArrayList<>();
        long currentRun = System.currentTimeMillis();
        for (Action action : actions) {
            // An action is expired once the time elapsed since its last run reaches its interval,
            // so an action with interval 5000 last run at 10000 expires at 15000.
            if ((currentRun - action.getLastExecuted()) >= action.getInterval()) {
                expired.add(action);
            }
        }
        Collections.sort(expired, comparator);
        return expired;
    }


}
