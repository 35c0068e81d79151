/*
 * Describes one news feed: the station it belongs to, the provider type, the provider-specific id
 * and a display name. Equality and hashing use station id, type and id only, which lets
 * NewsManager's set treat repeated reports of the same feed as one entry.
 */
package com.fenvitor.player.library.managers.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

public class Source implements Serializable, Parcelable {

    private String stationId;
    private SourceType type;
    private String id;
    private String displayName;

    public String getStationId() {
        return stationId;
    }

    public SourceType getType() {
        return type;
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Source(){

    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    /**
     * The type string is parsed case-insensitively, and an unknown name throws
     * IllegalArgumentException. The username becomes the id, and the station id stays null.
     */
    public Source(String type, String username, String dispalyName) {
        this.type = SourceType.getValue(type);
        this.id = username;
        this.displayName = dispalyName;

    }

    /**
     * Leaves type and id null. NewsManager emits such a Source as a station-wide refresh signal.
     */
    public Source(String stationId) {
        this.stationId = stationId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Source)) {
            return false;
        }

        Source e = (Source) o;
        // The display name is ignored, so two sources differing only in display name are equal.
        return e.stationId.equals(stationId) && e.type == type && e.id.equals(id);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, keeping hashing consistent with
        // equality.
        int result = 17;
        result = 31*result + id.hashCode();
        result = 31*result + type.hashCode();
        result = 31*result + stationId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Leaves out station id and display name.
        return "SourceType:"+type+" id:"+id;
    }

    public enum SourceType {
        FACEBOOK, TWITTER, RSS;

        public static SourceType getValue(String val){
            // Locale.ROOT keeps upper-casing independent of the device locale. For example, "rss"
            // maps to RSS.
            return SourceType.valueOf(val.toUpperCase(Locale.ROOT));
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
