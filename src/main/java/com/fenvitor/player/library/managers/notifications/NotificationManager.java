package com.fenvitor.player.library.managers.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.playerlibrary.model.NewsSource;
import com.fenvitor.playerlibrary.model.NotificationByStation;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Process-wide manager for push notifications. It holds the cached per-station enabled flags, the
 * GCM token, and the local Realm notification records. It is available through getInstance() only
 * between initialize() and clean().
 */
public class NotificationManager {

    public final static String KEY_GCM_TOKEN = "gcm_token";

    private static final String TAG = NotificationManager.class.getSimpleName();

    /**
     * Each call replaces the instance. The constructor starts a new handler thread and schedules a
     * new delayed status request, so repeated calls repeat that work.
     */
    public static void initialize(Context context){
        instance = new NotificationManager(context);
    }

    /**
     * Returns null before initialize() or after clean().
     */
    public static NotificationManager getInstance(){
        return instance;
    }

    // the instance of ourself
    private static NotificationManager instance;

    // the handler
    private Handler handler;

    // retrofit
    private ANRetrofit<NotificationService> notificationService;

    // the status of notifications per station
    private List<NotificationByStation> notificationsStatus;

    // the observable of changes on the notification statuses
    private Observable<List<NotificationByStation>> notificationStatusObservable;

    // the subject
    private Subject<List<NotificationByStation>, List<NotificationByStation>> notificationsStatusSubject;

    //shared preferences
    private SharedPreferences sharedPreferences;

    // token
    private String token;

    private NotificationManager(Context context){

        // init prerequisites
        ANRetrofit.init(context);

        // the shared preferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Restore the last persisted token so getToken() has a value before the service delivers a
        // fresh one.
        token = sharedPreferences.getString(KEY_GCM_TOKEN, null);

        // set up retrofit
        notificationService = new ANRetrofit.Builder<NotificationService>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(NotificationService.class)
                .build();

        // create our subject
        notificationsStatusSubject = ReplaySubject.createWithSize(1);

        // set up the observable on io thread and emit on main
        notificationStatusObservable =
                notificationsStatusSubject
                .subscribeOn(Schedulers.io())
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread());


        // Delayed jobs (the initial status fetch and token retries) run on this dedicated looper
        // rather than the main thread.
        HandlerThread handlerThread = new HandlerThread("notification thread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };


        // run this delayed
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"initial status request");
                // Both fields can be nulled by clean() during the 10 s delay, so the request is
                // skipped in that case.
                if( notificationService != null && notificationService.getService() != null) {

                    // start retrofit call to get notifications
                    notificationService.getService().getNotificationsStatus()
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.computation())
                            .subscribe(new Action1<List<NotificationByStation>>() {
                                @Override
                                public void call(List<NotificationByStation> notificationByStations) {
                                    Log.d(TAG, "getNotificationsExtra");
                                    // Store the list before emitting so getNotificationStatus()
                                    // agrees with what subscribers receive. The replay size of 1
                                    // hands this latest list to later subscribers.
                                    notificationsStatus = notificationByStations;
                                    notificationsStatusSubject.onNext(notificationsStatus);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log.e(TAG, "error reading notifications status", throwable);
                                }
                            });
                }
            }
        }, 10000);

    }

    /**
     * Subscribe for notification statuses
     * @param onNext Following action
     * @return the subscription from rx
     */
    public Subscription subscribeToNotificationsStatus(Action1<List<NotificationByStation>> onNext){
        // Delivers on the main thread. Because the subject replays the last list, a late
        // subscriber gets the current status at once. Errors are only printed.
        return notificationStatusObservable.subscribe(onNext, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Get the notification status for the given stationId
     * @param stationId the station uid
     * @return the status for the given station id if exists
     */
    public Boolean getNotificationStatus(String stationId) {

        // Null means either "station not listed" or "status not loaded yet"; the first fetch only
        // starts 10 s after initialize().
        if(notificationsStatus != null && stationId != null) {
            for (NotificationByStation notificationByStation : notificationsStatus) {
                if(stationId.equals(notificationByStation.getStationId())){
                    return notificationByStation.getEnabled();
                }
            }
        }

        return null;
    }

    /**
     * Shared by every setToken() call and never reset. The first call runs at 10 s, retries at 20
     * s and 30 s, then stops. Later calls get one attempt and no retry.
     */
    int setTokenRefreshCount = 0;

    /**
     * Setup the app's Token
     * Called by UpdateTokenIntentService
     * @param token the instance token retrieved from GCM
     */
    public void setToken(final String token){

        // delay the token
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // increase count
                setTokenRefreshCount++;

                // the service may not be ready yet
                if( notificationService != null && notificationService.getService() != null ){
                    // set up the token

                    Log.d(TAG, "setToken " + token);
                    // The token is stored and persisted only once the service is available. Until
                    // then, getToken() keeps returning the previous value.
                    NotificationManager.this.token = token;
                    sharedPreferences.edit().putString(KEY_GCM_TOKEN, token).apply();

                    notificationService.getService().updateToken(token)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.computation())
                            .subscribe(new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {
                                    Log.d(TAG, "token updated");
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log.e(TAG, "error updating token", throwable);
                                }
                            });
                }
                else if (handler != null && setTokenRefreshCount < 3)
                {
                    // just keep trying in 10 seconds
                    handler.postDelayed(this, 10000);
                }

            }
        }, 10000);
    }

    /**
     * Works without an instance by falling back to the persisted value, for example after clean().
     */
    public static String getToken(Context context){

        if(instance != null) {
            return instance.token;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_GCM_TOKEN, null);
    }

    /**
     * Set the notification status for a station
     * @param stationUid the id
     * @param enabled true if enabled
     */
    public void setNotificationStatus(final String stationUid, final boolean enabled) {
        // Without a station id there is nothing to address in the request path.
        if (stationUid == null) return;

        Log.d(TAG, "setNotificationStatus " + stationUid + " " + enabled);
        notificationService.getService().setNotificationStatus(stationUid, enabled)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {

                        Log.d(TAG, "setNotificationStatus success");

                        // The local copy changes only after the server accepts the change. If the
                        // list has not been loaded yet, nothing is emitted.
                        if(notificationsStatus != null) {

                            // set the status locally
                            for (final NotificationByStation notificationByStation : notificationsStatus) {

                                // Only the first entry for the station is updated.
                                if (notificationByStation.getStationId().equals(stationUid)) {
                                    notificationByStation.setEnabled(enabled);
                                    break;
                                }
                            }

                            // signal the change
                            notificationsStatusSubject.onNext(notificationsStatus);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Re-emit the unchanged list (possibly null) so observers can redraw from
                        // the state that still holds.
                        Log.e(TAG, "could not set notification status");

                        // signal the change
                        notificationsStatusSubject.onNext(notificationsStatus);
                    }
                });


    }

    /**
     * Subscribe to the station notifications as live updated results
     * @param stationId the id of the station
     * @param onNext the action receiving the results
     * @return the subscription from rx
     */
    public Subscription subscribeToStationNotifications(String stationId, Action1<RealmResults<Notification>> onNext) {

        // Async query, newest first, excluding soft-deleted rows. It emits again on every change
        // to matching Realm data.
        Log.d(TAG, "subscribeToStationNotifications " + stationId);
        // dispatch realm results
        return RealmManager.getInstance()
                .getDefaultInstance()
                .where(Notification.class)
                .equalTo("stationId", stationId)
                .equalTo("deleted", false)
                .findAllSortedAsync("date", Sort.DESCENDING)
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Does nothing when the source has no notification topic id. Failures are only logged.
     */
    public void registerForNewsNotifications(final String sourceId) {
        PressManager.getInstance().getNewsSource(sourceId).subscribe(new Action1<NewsSource>() {
            @Override
            public void call(final NewsSource newsSource) {
                if (newsSource != null && newsSource.getNotificationTopicId() != null) {
                    TopicsManager.getInstance().subscribe(
                            newsSource.getNotificationTopicId(),
                            new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    Log.d(TAG, "registered for topic " + newsSource.getNotificationTopicId() + " " + aBoolean);
                                }
                            });
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "Exception occurred when registering to sourceId: " + sourceId, throwable);
            }
        });
    }

    /**
     * Add a notification to the local database
     * @param notification the notification to store
     */
    public synchronized void addNotification(Notification notification) {
        Log.d(TAG, "addNotification " + notification);

        Realm realm = RealmManager.getInstance().getDefaultInstance();

        realm.beginTransaction();
        realm.copyToRealm(notification);
        realm.commitTransaction();
    }

    /**
     * Mark a notification as deleted
     * @param notificationId the notification id
     */
    public synchronized void removeNotification(long notificationId) {
        Log.d(TAG, "removeNotification " + notificationId);

        // get notification from realm
        Realm realm = RealmManager.getInstance().getDefaultInstance();
        // Deletion is soft: the row stays and is only flagged. The station subscription filters
        // flagged rows out.
        Notification notification = realm.where(Notification.class).equalTo("id", notificationId).findFirst();

        // An unknown id is ignored.
        if (notification == null) return;

        // set the status as deleted
        realm.beginTransaction();
        notification.setDeleted(true);
        realm.copyToRealmOrUpdate(notification);
        realm.commitTransaction();
    }

    /**
     * Mark a notification as read
     * @param notificationId the notification id
     */
    public void markNotificationAsAread(long notificationId) {

        // get notification from realm
        Realm realm = RealmManager.getInstance().getDefaultInstance();
        Notification notification = realm.where(Notification.class).equalTo("id", notificationId).findFirst();

        // An unknown id is ignored.
        if (notification == null) return;

        // set the status as read
        realm.beginTransaction();
        notification.setRead(true);
        realm.copyToRealmOrUpdate(notification);
        realm.commitTransaction();
    }

    /**
     * Mark all station notifications as seen
     * @param stationId the station id
     */
    public void markStationNotificationsAsSeen(String stationId) {
        // Marks every non-deleted notification of the station as seen. Rows that are already seen
        // are left untouched.
        Log.d(TAG, "markStationNotificationsAsSeen " + stationId);

        // Query the database when marking station notifications as seen
        final RealmResults<Notification> unseenNotifications = RealmManager.getInstance()
                .getDefaultInstance()
                .where(Notification.class)
                .equalTo("stationId", stationId)
                .equalTo("deleted", false)
                .findAll();

        // Any exception is printed and swallowed, so the caller gets no failure signal.
        try {

            Log.d(TAG, "mark " + unseenNotifications.size() + " notifications as seen");
            Realm realm = RealmManager.getInstance().getDefaultInstance();
            realm.beginTransaction();
            for (Notification notification : unseenNotifications) {

                if (!notification.isSeen()) {
                    notification.setSeen(true);
                    realm.copyToRealmOrUpdate(notification);
                }
            }
            realm.commitTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * clean internal
     */
    private void cleanInternal(){
        // The handler is kept. Pending delayed jobs still run, but they see a null service and
        // skip their request.
        token = null;
        notificationService = null;
        notificationsStatusSubject = null;
        notificationStatusObservable = null;
        notificationsStatus = null;
    }

    /**
     * clean and drop the instance
     */
    public static void clean(){
        if(instance != null){
            instance.cleanInternal();
        }

        // After this, getInstance() returns null and getToken() reads the persisted value.
        instance = null;
    }

    /**
     * Will init the service that will fetch and set the token
     * @param context the context used to start the service
     */
    public void initUpdateTokenService(Context context){
        // The service fetches a GCM token and passes it to setToken(), which sends it only after
        // its 10 s delay.
        context.startService(new Intent(context, UpdateTokenIntentService.class));
    }
}
