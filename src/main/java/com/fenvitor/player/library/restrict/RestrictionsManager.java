/*
 * Meters playback time against restrictions by keeping per-day, per-week and per-month counters in
 * SharedPreferences, and warns the user or stops playback when a counter runs out. The constructor
 * loads restrictions asynchronously and groups them by resource id, then subscribes to player
 * entry events. A STARTED event for a stream with matching restrictions starts a one-minute timer,
 * and PAUSED, END or ERROR stop it. Each tick decrements all three counters and looks for an
 * exhausted restriction, which either raises a one-time warning or pauses playback and shows
 * RestrictionDialog. initialize must be called with the host activity before getInstance returns
 * anything other than null.
 */
package com.fenvitor.player.library.restrict;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;
import com.fenvitor.playerlibrary.model.ApplicationRestrictionUserAction;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RestrictionsManager {

    public static final String TAG = "RestrictionsManager";

    private static final String KEY_TIME_PLAYED = "key_time_played";

    /**
     * Host activity whose fragment manager shows the dialog. clean sets it to null.
     */
    private Activity context;
    private SharedPreferences preferences;

    private static RestrictionsManager instance;

    /**
     * Every restriction as received. restriction holds only the first RESTRICT one, whose period
     * decides which counter getAvailableTime reports.
     */
    private List<ApplicationRestriction> applicationRestrictions;
    private ApplicationRestriction restriction;

    /**
     * Restrictions grouped by resource id. The key "live" collects restrictions that apply to
     * every live stream.
     */
    private Map<String, List<ApplicationRestriction>> restrictionMap = new HashMap<>();
    /**
     * WARN restrictions that have already been shown. getAppliedRestriction skips them, so each
     * warning appears once per manager instance. RESTRICT restrictions are never added here, so
     * they are found again on every tick.
     */
    private HashSet<ApplicationRestriction> appliedRestrictions = new HashSet<>();

    private Subscription entryEventSubscription;
    private Subscription streamTimer;

    /**
     * Starting counter values used when no value is stored yet for the current period. Only the
     * first RESTRICT restriction sets one of them, so the other two stay 0.
     */
    private int availableDaily = 0;
    private int availableWeekly = 0;
    private int availableMonthly = 0;

    private boolean trackTime = false;

    /**
     * Minutes granted by addBuyTime, taken from the last BUYTIME action seen across all
     * restrictions.
     */
    private int buyTimeValue = 0;

    /**
     * Init Restrictions Manager
     */
    public static void initialize(Activity activity) {
        // Stops the old instance's event and timer subscriptions so that two managers do not both
        // count playback.
        if (instance != null) {
            instance.clean();
        }
        instance = new RestrictionsManager(activity);
    }

    public static RestrictionsManager getInstance() {
        return instance;
    }

    /**
     * Clean resources
     */
    public void clean() {
        context = null;
        if(entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }
        if(streamTimer != null) {
            streamTimer.unsubscribe();
            streamTimer = null;
        }
    }

    /**
     * Constructor do not use directly
     *
     * @param context Used host activity to display restriction
     */
    private RestrictionsManager(Activity context) {

        this.context = context;
        // Counters live in a private preferences file named after TAG, so they persist across app
        // restarts.
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // The map stays empty until this emits, so hasRestrictions returns false and a stream that
        // starts earlier is not timed.
        ApplicationManager.getInstance().getRestrictions().subscribeOn(Schedulers.io()).subscribe(restrictions -> {
            applicationRestrictions = restrictions;
            for (ApplicationRestriction restr : restrictions) {
                Log.d(TAG, "received restriction " + restr.getUserActions().get(0).getType() + " " + restr.getResourceId() + " " + restr.getAction().name());
                // Only the first RESTRICT restriction seeds a counter. For example, a DAY
                // restriction with 60 sets availableDaily to 60 and leaves the weekly and monthly
                // values at 0.
                if (restr.getAction() == ApplicationRestriction.ActionEnum.RESTRICT && restriction == null) {
                    restriction = restr;
                    if (restr.getPeriod() == ApplicationRestriction.PeriodEnum.DAY) {
                        availableDaily = restr.getAvailableTime().intValue();
                    } else if (restr.getPeriod() == ApplicationRestriction.PeriodEnum.WEEK) {
                        availableWeekly = restr.getAvailableTime().intValue();
                    } else if (restr.getPeriod() == ApplicationRestriction.PeriodEnum.MONTH) {
                        availableMonthly = restr.getAvailableTime().intValue();
                    }
                }
                // Restrictions that share a resource id are appended to the same list in the order
                // they arrive.
                if (restrictionMap.containsKey(restr.getResourceId())) {
                    restrictionMap.get(restr.getResourceId()).add(restr);
                } else {
                    List<ApplicationRestriction> list = new ArrayList<>();
                    list.add(restr);
                    restrictionMap.put(restr.getResourceId(), list);
                }
                for (ApplicationRestrictionUserAction action : restr.getUserActions()) {
                    if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.BUYTIME) {
                        buyTimeValue = action.getRewardedTime().intValue();
                    }
                }
            }
        }, error -> {
            Log.e(TAG, "failed to get restrictions");
            error.printStackTrace();
        });

        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                // Only STARTED can start the timer. Any other state listed stops it, and states
                // not listed are ignored.
                switch (entryEvent.getState()) {
                    case STARTED:
                        if (hasRestrictions(entryEvent.getEntry())) {
                            startTimer();
                        }
                        break;
                    case PAUSED:
                    case END:
                    case ERROR:
                        stopTimer();
                        break;
                }
            }
        });
    }

    /**
     * Returns the first RESTRICT restriction in received order. It returns null when the list is
     * not loaded, is empty or has no RESTRICT entry.
     */
    public ApplicationRestriction getAppRestriction() {
        if (applicationRestrictions == null || applicationRestrictions.size() == 0) {
            return null;
        }
        for (ApplicationRestriction applicationRestriction : applicationRestrictions) {
            if (applicationRestriction.getAction() == ApplicationRestriction.ActionEnum.RESTRICT) {
                return applicationRestriction;
            }
        }
        return null;
    }

    /**
     * Checks if playing a stream is restricted
     */
    public boolean isPlayRestricted(Stream stream) {
        if (stream != null) {
            Log.d(TAG, "isPlayRestricted " + stream.getId());
            ApplicationRestriction applicationRestriction = getAppliedRestriction(stream);
            Log.d(TAG, "restriction=" + applicationRestriction);
            return (applicationRestriction != null && applicationRestriction.getAction() == ApplicationRestriction.ActionEnum.RESTRICT);
        } else {
            return false;
        }
    }

    /**
     * Checks if there are restrictions for the current stream
     */
    private boolean hasRestrictions(Stream stream) {

        // Collects restrictions from the same three sources as getAppliedRestriction (all live
        // streams, the stream id and the channel id) but only reports whether any exist.
        List<ApplicationRestriction> restrictions = new ArrayList<>();

        if (stream.getLive() && restrictionMap.get("live") != null) {
            restrictions.addAll(restrictionMap.get("live"));
        }

        if (restrictionMap.get(stream.getId()) != null) {
            restrictions.addAll(restrictionMap.get(stream.getId()));
        }

        if (restrictionMap.get(stream.getChannel().getId()) != null) {
            restrictions.addAll(restrictionMap.get(stream.getChannel().getId()));
        }

        return restrictions.size() > 0;
    }

    /**
     * Find the applied restriction for a stream
     */
    private ApplicationRestriction getAppliedRestriction(Stream stream) {
        if (stream == null) {
            return null;
        }

        List<ApplicationRestriction> restrictions = new ArrayList<>();

        if (stream.getLive() && restrictionMap.get("live") != null) {
            restrictions.addAll(restrictionMap.get("live"));
        }

        if (restrictionMap.get(stream.getId()) != null) {
            restrictions.addAll(restrictionMap.get(stream.getId()));
        }

        if (restrictionMap.get(stream.getChannel().getId()) != null) {
            restrictions.addAll(restrictionMap.get(stream.getChannel().getId()));
        }

        // Sorted by available time, largest first. For example, with DAY 30 and WEEK 300, the week
        // restriction is checked first, and the first exhausted one is returned.
        Collections.sort(restrictions, new Comparator<ApplicationRestriction>() {
            @Override
            public int compare(ApplicationRestriction o1, ApplicationRestriction o2) {
                return o2.getAvailableTime().compareTo(o1.getAvailableTime());
            }
        });

        Log.d(TAG, "found " + restrictions.size() + " restrictions");
        for (ApplicationRestriction restr : restrictions) {
            // Warnings that were already shown are passed over, so a later restriction in the list
            // can be returned instead.
            if (appliedRestrictions.contains(restr)) {
                continue;
            }
            switch (restr.getPeriod()) {
                case DAY:
                    // Each check uses the restriction's own available time as the default. A
                    // period with no stored counter is therefore exhausted only if that time is 0
                    // or less.
                    int remainingDaily = preferences.getInt(getDayKey(), restr.getAvailableTime().intValue());
                    if (remainingDaily <= 0) {
                        Log.d(TAG, "day restriction to be applied");
                        return restr;
                    } else {
                        Log.d(TAG, "day restriction is not over time=" + remainingDaily);
                    }
                    break;
                case WEEK:
                    int remainingWeekly = preferences.getInt(getWeekKey(), restr.getAvailableTime().intValue());
                    if (remainingWeekly <= 0) {
                        Log.d(TAG, "week restriction to be applied");
                        return restr;
                    } else {
                        Log.d(TAG, "week restriction is not over time=" + remainingWeekly);
                    }
                    break;
                case MONTH:
                    int remainingMonthly = preferences.getInt(getMonthKey(), restr.getAvailableTime().intValue());
                    if (remainingMonthly <= 0) {
                        Log.d(TAG, "month restriction to be applied");
                        return restr;
                    } else {
                        Log.d(TAG, "month restriction is not over time=" + remainingMonthly);
                    }
                    break;
            }
        }

        // No restriction is exhausted, or every exhausted one was already warned about.
        return null;
    }

    /**
     * Apply restriction
     */
    private void applyRestriction(ApplicationRestriction applicationRestriction) {
        // Restrictions marked onlyOnPlay are not enforced on timer ticks. They take effect only
        // through isPlayRestricted.
        if (applicationRestriction == null || applicationRestriction.getOnlyOnPlay()) {
            return; //applied restriction handles only on play
        }
        Log.d(TAG, "applyRestriction = " + applicationRestriction.getResourceId());
        // Acts only when there is a subscription option or a rewarded ad is ready. A restriction
        // whose only option is buying time is not acted on here.
        if (hasActiveOption(applicationRestriction)) {
            switch (applicationRestriction.getAction()) {
                case WARN:
                    //show warning to user
                    Log.d(TAG, "warn user");
                    // Marked before the dialog is shown so the next tick skips this warning.
                    appliedRestrictions.add(applicationRestriction);
                    showRestrictionDialog(null, applicationRestriction);
                    break;
                case RESTRICT:
                    //stop the stream
                    Log.d(TAG, "restrict user");
                    // Pausing should produce a PAUSED entry event, and that event stops the timer
                    // through the subscription set up in the constructor.
                    PlayerManager.getInstance().pause();
                    showRestrictionDialog(PlayerManager.getInstance().getLastStream(), applicationRestriction);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Start timer to check for time remaining in restriction period
     */
    private void startTimer() {
        Log.d(TAG, "startTimer");
        // Ending any running timer first keeps a single counter running, so one minute is never
        // subtracted twice.
        if (streamTimer != null) {
            stopTimer();
        }
        // The first tick fires one minute after start, so sessions shorter than a minute are not
        // counted.
        streamTimer = Observable.interval(1, TimeUnit.MINUTES)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Log.d(TAG, "decrease timer");
                        // Each counter is decremented on its own and clamped at 0, then written
                        // synchronously with commit. For example, an absent day key with
                        // availableDaily 60 becomes 59, while a weekly default of 0 stays 0.
                        preferences.edit()
                                .putInt(getDayKey(), Math.max(0, preferences.getInt(getDayKey(), availableDaily) - 1))
                                .putInt(getWeekKey(), Math.max(0, preferences.getInt(getWeekKey(), availableWeekly) - 1))
                                .putInt(getMonthKey(), Math.max(0, preferences.getInt(getMonthKey(), availableMonthly) - 1))
                                .commit();
                        // Checks the entry from the player's most recent event, not the stream
                        // captured when the timer started.
                        applyRestriction(getAppliedRestriction(PlayerManager.getInstance().getLastEvent().getEntry()));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, "timer error");
                        throwable.printStackTrace();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        Log.d(TAG, "timer completed");
                    }
                });
    }

    /**
     * Stop the timer
     */
    private void stopTimer() {
        Log.d(TAG, "stopTimer");
        if (streamTimer != null) {
            streamTimer.unsubscribe();
            streamTimer = null;
        }
    }

    /**
     * Key to be used in shared preference to store the DAY restriction
     */
    private String getDayKey() {
        Calendar c = Calendar.getInstance();
        // The key changes whenever the day of the year changes, so a new day starts from the
        // default again. The parts are joined without a separator.
        return KEY_TIME_PLAYED + c.get(Calendar.DAY_OF_YEAR) + c.get(Calendar.YEAR);
    }

    /**
     * Key to be used in shared preference to store the WEEK restriction
     */
    private String getWeekKey() {
        Calendar c = Calendar.getInstance();
        return KEY_TIME_PLAYED + c.get(Calendar.WEEK_OF_YEAR) + c.get(Calendar.YEAR);
    }

    /**
     * Key to be used in shared preference to store the MONTH restriction
     */
    private String getMonthKey() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based. Because the key holds the year, a month from one year does
        // not reuse the same month's counter from another year.
        return KEY_TIME_PLAYED + c.get(Calendar.MONTH) + c.get(Calendar.YEAR);
    }

    /**
     * Show the restriction dialog, or trigger the rewarded ad directly when it is the only option
     */

    public void showRestrictionDialog(Stream stream, ApplicationRestriction applicationRestriction) {
        // When neither subscription nor buy-time is offered and the rewarded ad is a Facebook one,
        // the ad is triggered straight away instead of showing the dialog. It uses the first
        // REWARDEDAD reward, or 0 if there is none.
        if (!hasSubscriptionOption(applicationRestriction) && !hasBuyTimeOption(applicationRestriction) && AdsManager.getInstance().isRewardedAdFacebook()) {
            final int[] rewardTime = {0};
            if (applicationRestriction != null && applicationRestriction.getUserActions() != null) {
                for (ApplicationRestrictionUserAction action : applicationRestriction.getUserActions()) {
                    if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.REWARDEDAD) {
                        rewardTime[0] = action.getRewardedTime().intValue();
                        break;
                    }
                }
            }
            AdsManager.getInstance().triggerRestrictedAd(stream, rewardTime[0]);
        } else {
            RestrictionDialog dialogFragment = new RestrictionDialog(applicationRestriction, stream);
            // Needs the host activity, which is null after clean.
            dialogFragment.show(this.context.getFragmentManager(), "restriction_dialog");
        }
    }

    /**
     * Returns remaining time in restriction period
     */
    public int getAvailableTime() {
        // Reports the counter for the first RESTRICT restriction's period. It returns 0 before
        // restrictions load or when none of them restricts.
        if (restriction == null) {
            return 0;
        }
        int availableTime = 0;
        switch (restriction.getPeriod()) {
            case DAY:
                availableTime = preferences.getInt(getDayKey(), availableDaily);
                break;
            case WEEK:
                availableTime = preferences.getInt(getWeekKey(), availableWeekly);
                break;
            case MONTH:
                availableTime = preferences.getInt(getMonthKey(), availableMonthly);
                break;
        }
        Log.d(TAG, "availableTime=" + availableTime);
        return availableTime;
    }

    /**
     * Add the time to all restriction periods
     *
     * @param bonusTime time to be added
     */
    public void addBonusTime(int bonusTime) {
        Log.d(TAG, "addBonusTime " + bonusTime);
        // The same bonus is added to all three counters, starting from the defaults when a key is
        // absent. For example, a day counter at 0 with a bonus of 30 becomes 30. Listeners are
        // then notified through "user_reward".
        preferences.edit()
                .putInt(getDayKey(), preferences.getInt(getDayKey(), availableDaily) + bonusTime)
                .putInt(getWeekKey(), preferences.getInt(getWeekKey(), availableWeekly) + bonusTime)
                .putInt(getMonthKey(), preferences.getInt(getMonthKey(), availableMonthly) + bonusTime)
                .commit();
        GeneralActionBus.getInstance().post("user_reward");
    }

    /**
     * Checks if there is a subscription option
     */
    public boolean hasSubscriptionOption(ApplicationRestriction applicationRestriction) {
        if (applicationRestriction != null && applicationRestriction.getUserActions() != null) {
            for (ApplicationRestrictionUserAction action : applicationRestriction.getUserActions()) {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.SUBSCRIPTION) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasBuyTimeOption(ApplicationRestriction applicationRestriction) {
        if (applicationRestriction != null && applicationRestriction.getUserActions() != null) {
            for (ApplicationRestrictionUserAction action : applicationRestriction.getUserActions()) {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.BUYTIME) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasRewardedOption(ApplicationRestriction applicationRestriction) {
        Log.d(TAG, "hasRewardedOption " + applicationRestriction);
        if (applicationRestriction != null && applicationRestriction.getUserActions() != null) {
            for (ApplicationRestrictionUserAction action : applicationRestriction.getUserActions()) {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.REWARDEDAD) {
                    // The first REWARDEDAD action decides the result, which is true only when an
                    // ad is ready to show right now.
                    return AdsManager.getInstance().rewardedAdReady();
                }
            }
        }
        return false;
    }

    /**
     * Buy-time is not counted as an active option, so applyRestriction ignores restrictions that
     * offer only that.
     */
    public boolean hasActiveOption(ApplicationRestriction applicationRestriction) {
        return (hasSubscriptionOption(applicationRestriction) || hasRewardedOption(applicationRestriction));
    }

    public void addBuyTime() {
        // Adds 0 when no BUYTIME action was received.
        addBonusTime(buyTimeValue);
    }
}
