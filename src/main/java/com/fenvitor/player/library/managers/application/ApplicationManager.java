/*
 * Loads the application's remote configuration and serves it to the rest of the player as a
 * process-wide singleton; initialize must run before getInstance, which returns null before that
 * and after clean. The constructor builds a replayed observable whose doOnNext stores the fetched
 * Application and pushes its localizations, stations and analytics id into the other managers. The
 * accessors read the cached application field and return defaults (false, 0, null or a fallback
 * color) until the first emission arrives. The last chosen station id is kept in default
 * SharedPreferences and in a static field.
 */
package com.fenvitor.player.library.managers.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.api.ApplicationsApi;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ApplicationManager {

    private static final String TAG = ApplicationManager.class.getSimpleName();

    private static ApplicationManager instance;

    private static final String KEY_LAST_STATION = "last_station_id";
    private static final String DEFAULT_COLOR = "#ff0000";
    public static final String KEY_AUTOPLAY = "key_autoplay";

    private ANRetrofit<ApplicationsApi> anRetrofit;
    private Observable<Application> observable;
    private String applicationName;
    private Application application;

    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Static and read from preferences in the constructor, so it survives clean and is shared by
     * every instance.
     */
    private static String lastStationId;

    private ApplicationManager(Context context) {
        this.context = context;
        anRetrofit = new ANRetrofit.Builder<ApplicationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(ApplicationsApi.class).build();
        applicationName = context.getString(R.string.cfg_application_name);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        lastStationId = sharedPreferences.getString(KEY_LAST_STATION, null);
        // Only builds the chain; with autoConnect, no request is sent until the first subscriber
        // arrives.
        updateObservable(true);
    }

    /**
     * Replaces the shared observable, so later subscribers get the new chain while existing
     * subscriptions stay on the old one. firstRun limits the connectivity-triggered authentication
     * to the first build. replay(1).autoConnect makes the first subscriber trigger one network
     * call, and every later subscriber receives the cached last Application instead of a new
     * request.
     */
    public void updateObservable(final boolean firstRun) {
        observable = anRetrofit.getService()
                .getApplication(applicationName, ProfileManager.getInstance().getCarrier())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(application -> {
                    Profiler.getInstance().start("application:onnext");
                    ApplicationManager.this.application = application;
                    LocalizationManager.getInstance().setLocalizations(application.getLocalizations());
                    StationManager.getInstance().setApplicationStations(application.getStations());
                    AnalyticsManager.getInstance().setGoogleAnalyticsId(application.getAnalytics());
                    if (firstRun && application.getPayfoneAuthRequired()) {
                        // Waits for the connectivity observable to emit 2, then take(1) ends the
                        // subscription after that single emission, so authentication is requested
                        // at most once per chain.
                        AppStateManager.getInstance().getConnectivityObservable()
                                .filter(integer -> integer == 2)
                                .take(1)
                                .subscribe(integer -> {
                                    if (ProfileManager.getInstance() != null) {
                                        ProfileManager.getInstance().callPayphoneAuthenticate();
                                    }
                                }, e -> Log.e(TAG, "Could not handle connectivity", e));
                    }
                    Profiler.getInstance().end("application:onnext");
                })
                .doOnError(e -> Log.e(TAG, "Could not retrieve application", e))
                .replay(1)
                .autoConnect();
    }

    public static void initialize(final Context context) {
        instance = new ApplicationManager(context);
    }

    public static ApplicationManager getInstance() {
        return instance;
    }

    public boolean isPixalateEnabled() {
        if (application != null) {
            return application.getPixalateEnabled();
        }
        return false;
    }

    /**
     * Uses the configured header color when it is non-empty and parses to a value; an empty
     * string, a missing menu or a null parse result falls back to DEFAULT_COLOR.
     */
    public int appMenuHeaderColor() {
        Integer color = null;

        if (application != null && application.getAppMenu() != null) {
            if (!TextUtils.isEmpty(application.getAppMenu().getAppmenuHeaderColor())) {
                color = Util.parseColor(application.getAppMenu().getAppmenuHeaderColor());
            }
        }

        if (color == null) {
            color = Util.parseColor(DEFAULT_COLOR);
        }

        return color;
    }

    /**
     * Same lookup as the header color, but the fallback is Color.WHITE instead of DEFAULT_COLOR.
     */
    public int appMenuBackgroundColor() {
        Integer color = null;

        if (application != null && application.getAppMenu() != null) {
            if (!TextUtils.isEmpty(application.getAppMenu().getAppmenuBackgroundColor())) {
                color = Util.parseColor(application.getAppMenu().getAppmenuBackgroundColor());
            }
        }

        if (color == null) {
            return Color.WHITE;
        }

        return color;
    }

    /**
     * Returns the application's ad log level, or 0 before the configuration has loaded.
     */
    public int getAppLogLevel() {
        if (application != null) {
            return application.getAdLogLevel();
        }
        return 0;
    }

    public String appMenuHeaderTargetUrl() {
        if (application != null && application.getAppMenu() != null) {
            if (!TextUtils.isEmpty(application.getAppMenu().getAppmenuHeaderTargetUrl())) {
                return application.getAppMenu().getAppmenuHeaderTargetUrl();
            }
        }
        return null;
    }

    public String appMenuHeaderImageUrl() {
        if (application != null && application.getAppMenu() != null) {
            if (!TextUtils.isEmpty(application.getAppMenu().getAppmenuHeaderImageUrl())) {
                return application.getAppMenu().getAppmenuHeaderImageUrl();
            }
        }
        return null;
    }


    public int appMenuFavColor() {
        Integer color = null;

        if (application != null && application.getAppMenu() != null) {
            if (!TextUtils.isEmpty(application.getAppMenu().getAppmenuFavoriteColor())) {
                color = Util.parseColor(application.getAppMenu().getAppmenuFavoriteColor());
            }
        }

        if (color == null) {
            color = Util.parseColor(DEFAULT_COLOR);
        }

        return color;
    }

    /**
     * The first caller to subscribe triggers the fetch, and later callers get the replayed value.
     * The returned Subscription must be kept by the caller to unsubscribe.
     */
    public Subscription subscribeToApplication(Action1<Application> onNext, Action1<Throwable> onError) {
        return observable.subscribe(onNext, onError);
    }

    public Observable<Application> getApplicationObservable() {
        return observable;
    }

    public Application getApplication() {
        return application;
    }

    public String getAerServAppId() {
        if (application != null) {
            return application.getAerservAppId();
        }
        return null;
    }

    public String getAdmobAppId() {
        if (application != null) {
            return application.getAdmobAppId();
        }
        return null;
    }

    public boolean isDirectory() {
        if (application != null) {
            return application.getStationSelector() == Application.StationSelectorEnum.DIRECTORY;
        }
        return false;
    }

    public String getAppId() {
        return applicationName;
    }

    /**
     * After this, every instance method that dereferences anRetrofit or observable fails, so it is
     * only meant to run through clean before the singleton is dropped.
     */
    public void cleanInternal() {
        anRetrofit = null;
        observable = null;
        application = null;
        applicationName = null;
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    /**
     * Example: with displayAfter 3, counts 0 to 2 return false and 3 or more return true. Without
     * an SMS auth block the result is always false.
     */
    public boolean countAppStartsExcedeed(int count) {
        if (application != null && application.getSmsAuth() != null) {
            return count >= application.getSmsAuth().getDisplayAfter();
        }
        return false;
    }

    /**
     * With no SMS auth block the skippable count is 0, so any non-negative count returns true.
     */
    public boolean countSkipExcedeed(int count) {
        return count >= getSmsSkippableCount();
    }

    public int getSmsSkippableCount() {
        if (application != null && application.getSmsAuth() != null) {
            return application.getSmsAuth().getSkippableCount();
        }
        return 0;
    }

    public boolean isHardStop() {
        return application != null && application.getSmsAuth() != null && application.getSmsAuth().getHardStop();
    }

    /**
     * Linear scan over the loaded stations. A null or unknown id, or an unloaded application,
     * gives null.
     */
    public Station getStation(String id) {
        if (application != null) {
            for (Station station : application.getStations()) {
                if (station.getId().equals(id)) {
                    return station;
                }
            }
        }
        return null;
    }

    public Station getLastStation() {
        return getStation(lastStationId);
    }

    /**
     * apply writes the preference asynchronously. A station with no recorded notification status
     * is switched on by default, and a station with a news source is registered for news
     * notifications.
     */
    public void setLastStationId(String stationId) {
        lastStationId = stationId;
        sharedPreferences.edit().putString(KEY_LAST_STATION, lastStationId).apply();
        if (NotificationManager.getInstance() != null && NotificationManager.getInstance().getNotificationStatus(lastStationId) == null) {
            NotificationManager.getInstance().setNotificationStatus(lastStationId, true);
        }
        if (getStation(lastStationId) != null && getStation(lastStationId).getNewsSource() != null) {
            NotificationManager.getInstance().registerForNewsNotifications(getStation(lastStationId).getNewsSource());
        }

    }

    public static String getLastStationId() {
        return lastStationId;
    }

    public boolean getAutoPlay() {
        // A stored user choice wins; the application's autoplay flag is only the default when the
        // key was never written, and it is false before loading.
        return sharedPreferences.getBoolean(KEY_AUTOPLAY, application != null && application.getAutoplay());
    }

    public String getMediaChannelId() {
        return context.getString(R.string.cfg_push_channel_media);
    }

    public String getInfoChannelId() {
        return context.getString(R.string.cfg_push_channel_info);
    }

    /**
     * Returned without schedulers, so the caller decides which threads the request and the result
     * use.
     */
    public Observable<List<ApplicationRestriction>> getRestrictions() {
        return anRetrofit.getService().getRestrictions(applicationName);
    }

    public boolean isGdprCountry() {
        return application != null && application.getGdprCountry();
    }

    /**
     * No observeOn, so both callbacks run on the io thread. The local consent flag changes only
     * after the server accepts it.
     */
    public void sendGdprUserConsent(boolean gdprUserConsent) {
        anRetrofit.getService().setGdprUserConsent(applicationName, gdprUserConsent)
                .subscribeOn(Schedulers.io())
                .subscribe(aVoid -> {
                    ApplicationManager.getInstance().setGdprUserConsent(gdprUserConsent);
                    Log.d(TAG, "gdpr user content successfully sent");
                }, throwable -> Log.e(TAG, "failed to send gdpr user content"));

    }

    public void setGdprUserConsent(boolean gdprUserConsent) {
        if (application != null) {
            application.setGdprUserConsent(gdprUserConsent);
        }
    }

}
