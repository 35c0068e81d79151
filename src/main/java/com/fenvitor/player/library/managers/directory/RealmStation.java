/*
 * Realm entity with one row per station id, recording whether the station is a favourite or a
 * recent one and the time each flag was set. Realm needs the empty constructor to create instances
 * itself, and the one-argument constructor only presets the key.
 */
package com.fenvitor.player.library.managers.directory;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Model of the station that is stored to the database.
 */
public class RealmStation extends RealmObject {

    /**
     * The primary key lets copyToRealmOrUpdate replace the stored row for an id instead of adding
     * a second one.
     */
    @PrimaryKey
    private String stationId;
    /**
     * The favourite and recent flags are independent, so a row can have both, one, or neither set.
     */
    private boolean isFavourite;
    private boolean isRecent;
    private long markedAsFavouriteTimestamp; // Used for sorting favourites by time marked as favourite.
    private long markedAsRecentTimestamp; // Used for sorting recent stations by time marked as recent.

    public RealmStation() {
    }

    public RealmStation(String stationId) {
        this.stationId = stationId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public boolean isRecent() {
        return isRecent;
    }

    public void setRecent(boolean recent) {
        isRecent = recent;
    }

    public long getMarkedAsFavouriteTimestamp() {
        return markedAsFavouriteTimestamp;
    }

    public void setMarkedAsFavouriteTimestamp(long markedAsFavouriteTimestamp) {
        this.markedAsFavouriteTimestamp = markedAsFavouriteTimestamp;
    }

    public long getMarkedAsRecentTimestamp() {
        return markedAsRecentTimestamp;
    }

    public void setMarkedAsRecentTimestamp(long timestamp) {
        this.markedAsRecentTimestamp = timestamp;
    }
}
