package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.playerlibrary.model.ProgramSchedule;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class StationScheduleManager {

    private static final String TAG = StationScheduleManager.class.getSimpleName();
    private static StationScheduleManager instance;
    private Subscription scheduleSubscription;
    private Subscription timerScheduleSubscription;
    /**
     * Holds only the latest event, so late subscribers get the current live state straight away.
     */
    public Subject<LiveScheduleEvent, LiveScheduleEvent> liveScheduleEventSubject = ReplaySubject.createWithSize(1);
    private ProgramSchedule currentProgramSchedule;

    /**
     * When using live schedule, at every minute we check the schedule received from the schedule table,
     * and find out if there is a live program or not. If there is a live program
     * we notify subscribers with LiveScheduleEvent with a program set.
     * If there is no live program, we notify subscribers with LiveScheduleEvent with null program
     */
    public void setupLiveScheduleForStation(String locationId) {

        // Drops the table and timer subscriptions of any previous station before subscribing
        // again.
        cleanSubscriptions();

        scheduleSubscription = StationManager.getInstance().subscribeToScheduleTable(locationId, list -> {
            Log.d(TAG, "got schedule: " + list);

            // Fires at once (tick 0) and then every minute, on the main thread, over the list
            // received in this callback.
            timerScheduleSubscription = Observable.timer(0, 1, TimeUnit.MINUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        Log.d(TAG, "schedule timer step");
                        ProgramSchedule programSchedule = getLiveProgram(list);
                        //notify subscribers if the program changes or at setup the program is null
                        if (programSchedule != currentProgramSchedule || (l == 0 && programSchedule == null)) {
                            currentProgramSchedule = programSchedule;
                            LiveScheduleEvent liveScheduleEvent = new LiveScheduleEvent(programSchedule);
                            liveScheduleEventSubject.onNext(liveScheduleEvent);
                        }
                    });
        });
    }

    public Subscription subscribeToLiveSchedule(Action1<LiveScheduleEvent> onNextEvent) {
        return liveScheduleEventSubject.subscribe(onNextEvent, (e) -> Log.e(TAG, "Could not subscribe to receive live " +
                "schedule events", e));
    }

    /**
     * Initialize the singleton
     *
     * @param context application context
     */
    public static void initialize(Context context) {
        instance = new StationScheduleManager(context);
    }

    /**
     * Returns the singleton
     *
     * @return StationScheduleManager instance
     */
    public static StationScheduleManager getInstance() {
        return instance;
    }

    private StationScheduleManager(Context context) {
    }

    /**
     *
     * @return the program that is currently airing by comparing the current date with
     * the airing intervals of each program in the station schedule
     */
    private ProgramSchedule getLiveProgram(List<ProgramSchedule> programSchedules) {
        // Bounds are strict, so a program is not live at its exact start or end instant. With
        // overlapping programs the last one in the list wins; an empty list gives null.
        Date date = Calendar.getInstance().getTime();
        ProgramSchedule currentProgram = null;
        for (int i = 0; i < programSchedules.size();i++) {
            ProgramSchedule programSchedule = programSchedules.get(i);
            Date start = programSchedule.getStartTime();
            Date end = programSchedule.getEndTime();
            if (date.after(start) && date.before(end)) {
                currentProgram = programSchedule;
            }
        }
        return currentProgram;
    }

    /**
     * After this getInstance returns null until initialize is called again.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    private void cleanInternal() {
        cleanSubscriptions();
    }

    private void cleanSubscriptions() {
        if (scheduleSubscription != null) {
            scheduleSubscription.unsubscribe();
        }
        scheduleSubscription = null;
        if (timerScheduleSubscription != null) {
            timerScheduleSubscription.unsubscribe();
        }
        timerScheduleSubscription = null;
    }

    public ProgramSchedule getCurrentProgramSchedule() {
        return currentProgramSchedule;
    }

    /**
     * Joins title and subtitle with ", ", e.g. "Title, Sub". Either part stands alone when the
     * other is empty, an empty string comes back when both are, and null for a null program.
     */
    public String getProgramScheduleDetails(ProgramSchedule programSchedule) {
        if (programSchedule == null) {
            return null;
        }
        StringBuilder programInfo = new StringBuilder();
        if (!TextUtils.isEmpty(programSchedule.getEpisodeTitle()))
            programInfo.append(programSchedule.getEpisodeTitle());
        if (!TextUtils.isEmpty(programSchedule.getEpisodeSubtitle())) {
            if (!programInfo.toString().isEmpty()) {
                programInfo.append(", ");
            }
            programInfo.append(programSchedule.getEpisodeSubtitle());
        }
        return programInfo.toString();
    }
}
