package com.fenvitor.player.library.managers.directory;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;

/**
 * Holds subjects for retrieving the favourite and recent stations.
 * Retrieves/stores data from a Realm.
 */
public class RealmStationManager {

    private static final String TAG = RealmStationManager.class.getSimpleName();

    /**
     * These strings must match the RealmStation field names exactly, because Realm queries by
     * field name.
     */
    private static final String STATION_COLUMN = "stationId";
    private static final String FAVOURITE_COLUMN = "isFavourite";
    private static final String RECENT_COLUMN = "isRecent";
    private static final String FAVOURITE_TIMESTAMP = "markedAsFavouriteTimestamp";
    private static final String RECENT_TIMESTAMP = "markedAsRecentTimestamp";

    private static RealmStationManager instance;

    private Realm realm;

    /** Replays changes to the favourite stations. */
    private ReplaySubject<List<RealmStation>> updateFavouriteSubject;

    /** Replays changes to the recent stations. */
    private ReplaySubject<List<RealmStation>> updateRecentSubject;

    /**
     * Singleton wrapper.
     */
    public static RealmStationManager getInstance() {
        // Null until initialize has run, so callers must initialize first.
        return instance;
    }

    /**
     * Subscribe to a Subject that provides the favourite stations.
     */
    public Subscription subscribeToFavouriteStations(Action1<List<RealmStation>> onNext) {
        Log.d(TAG, "subscribeToFavouriteStations");
        // Replay size 1 gives a new subscriber the current favourites at once. Delivery is moved
        // to the main thread.
        return updateFavouriteSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, e -> {
            Log.e(TAG, "Could not retrieve favourite stations", e);
        });
    }

    /**
     * Subscribe to a Subject that provides the recent stations.
     */
    public Subscription subscribeToRecentStations(Action1<List<RealmStation>> onNext) {
        Log.d(TAG, "subscribeToRecentStations");
        return updateRecentSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, e -> {
            Log.e(TAG, "Could not retrieve recent stations", e);
        });
    }

    /**
     * Create an instance of this manager.
     */
    public static void initialize(Context context) {
        instance = new RealmStationManager(context);
    }

    public boolean isFavourite(String stationId) {
        RealmStation station = retrieveFavouriteStation(stationId);
        // Only rows with the favourite flag set count, so a row kept solely as recent gives false.
        return station != null;
    }

    public void addToRecent(String stationId) {
        RealmStation oldStation = retrieveStation(stationId);
        // Builds an unmanaged copy that copyToRealmOrUpdate writes back. A missing row yields a
        // fresh station with only the id set.
        RealmStation newStation = copyOf(stationId, oldStation);
        newStation.setRecent(true);
        // Adding a station that is already recent only refreshes its timestamp, which moves it to
        // the top of the descending list.
        newStation.setMarkedAsRecentTimestamp(System.currentTimeMillis());
        saveOrUpdateToRealm(newStation);
        // Update any subscribers
        updateRecentSubject.onNext(getRecentStations());
    }

    /**
     * Changes the favourites status of the station with the given stationId.
     * If the station doesn't exist, add it as a favourite.
     * Station entry IS deleted from the database if both favourite and recent status are false.
     * Subscribers are notified of the changes to the favourites.
     */
    public void changeFavouriteStatus(String stationId) {
        RealmStation oldStation = retrieveStation(stationId);
        RealmStation newStation = copyOf(stationId, oldStation);

        // Toggle the favourite status
        boolean turnNotificationsOn = true;
        boolean isFavourite = newStation.isFavourite();
        newStation.setFavourite(!isFavourite);

        if (newStation.isFavourite()) {
            newStation.setMarkedAsFavouriteTimestamp(System.currentTimeMillis());
            // Commit to Realm
            saveOrUpdateToRealm(newStation);
        } else {
            // A zero timestamp marks a non-favourite. The row may still remain as a recent.
            newStation.setMarkedAsFavouriteTimestamp(0);
            // oldStation is non-null here: a missing row copies as non-favourite and toggles into
            // the first branch.
            if (!newStation.isRecent()) {
                // Delete from Realm (no longer needs to exist there since it's not a favourite
                // or a recent
                deleteFromRealm(oldStation);
            } else {
                // Commit to Realm
                saveOrUpdateToRealm(newStation);
            }
            // Needs to turn notifications off
            turnNotificationsOn = false;
        }
        // Update any subscribers
        updateFavouriteSubject.onNext(getFavoriteStations());
        updateRecentSubject.onNext(getRecentStations());
        // Update notification status
        NotificationManager.getInstance().setNotificationStatus(stationId, turnNotificationsOn);
    }

    /**
     * Updates the item in Realm or adds it if it doesn't exist.
     */
    private void saveOrUpdateToRealm(RealmStation station) {
        // Realm writes must sit inside a transaction. The commit makes the change visible to the
        // queries republished afterwards.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(station);
        realm.commitTransaction();
    }

    /**
     * Deletes the item from Realm.
     */
    private void deleteFromRealm(RealmStation station) {
        realm.beginTransaction();
        // station must be the managed row returned by a query, because deleteFromRealm works on
        // managed objects.
        station.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Retrieves the favourite station with the provided id, or null if there is none.
     */
    private RealmStation retrieveFavouriteStation(String stationId) {
        // Search for an entry with the given id that is marked favourite
        return realm.where(RealmStation.class)
                .beginGroup()
                .equalTo(STATION_COLUMN, stationId)
                .equalTo(FAVOURITE_COLUMN, true)
                .endGroup()
                .findFirst();
    }

    /**
     * Retrieves the first station with the provided id, or null if there is none.
     */
    private RealmStation retrieveStation(String stationId) {
        return realm.where(RealmStation.class).equalTo(STATION_COLUMN, stationId).findFirst();
    }

    /**
     * Create a new instance of this manager and publish the stored stations.
     */
    private RealmStationManager(Context context) {
        updateFavouriteSubject = ReplaySubject.createWithSize(1);
        updateRecentSubject = ReplaySubject.createWithSize(1);
        // realm must be assigned before the publishing calls below, which query it.
        realm = RealmManager.getInstance().getDefaultInstance();
        // Update favourites
        updateFavouriteSubject.onNext(getFavoriteStations());
        // Update recents
        updateRecentSubject.onNext(getRecentStations());
    }

    private RealmStation copyOf(String stationId, RealmStation oldStation) {
        RealmStation newStation = new RealmStation();

        // Copy station id
        newStation.setStationId(stationId);

        // With no existing row, both flags stay false and both timestamps stay 0.
        if (oldStation != null) {
            // Copy values from old station
            newStation.setMarkedAsRecentTimestamp(oldStation.getMarkedAsRecentTimestamp());
            newStation.setRecent(oldStation.isRecent());
            newStation.setFavourite(oldStation.isFavourite());
            newStation.setMarkedAsFavouriteTimestamp(oldStation.getMarkedAsFavouriteTimestamp());
        }

        return newStation;
    }

    /**
     * Get a RealmResults list of items marked as favourites.
     */
    private RealmResults<RealmStation> getFavoriteStations() {
        // Newest favourite first, by the time it was marked.
        return realm.where(RealmStation.class)
                .equalTo(FAVOURITE_COLUMN, true)
                .findAllSorted(FAVOURITE_TIMESTAMP, Sort.DESCENDING);
    }

    /**
     * Get a RealmResults list of items marked as recent.
     */
    private RealmResults<RealmStation> getRecentStations() {
        // Most recently added station first.
        RealmResults<RealmStation> recentStations = realm.where(RealmStation.class)
                .equalTo(RECENT_COLUMN, true)
                .findAllSorted(RECENT_TIMESTAMP, Sort.DESCENDING);
        return recentStations;
    }
}
