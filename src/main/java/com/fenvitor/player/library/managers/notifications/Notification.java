/*
 * Realm record for one push notification, keyed by id and carrying station, text, resource target
 * and read, seen and deleted flags. Topics are stored as one comma-separated string in topicIds.
 * The topics list is not stored: getTopics builds it from topicIds the first time it is needed,
 * and setTopics fills both fields at once from array-like text.
 */
package com.fenvitor.player.library.managers.notifications;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Notification extends RealmObject {

    private String stationId;
    private String message;
    private Date date;
    /**
     * The id is the Realm primary key; the push listener sets it from the current time in
     * milliseconds.
     */
    @PrimaryKey
    private long id;
    private boolean read;
    private boolean deleted;
    private String topicIds;
    private boolean seen;
    private String resourceId;
    private String resourceType;
    private String uId;
    /**
     * Realm skips this list, so after loading it is null until getTopics rebuilds it from
     * topicIds.
     */
    @Ignore
    private List<String> topics;


    /**
     * Topics start as null so that getTopics builds them from topicIds on its first call.
     */
    public Notification() {
        this.deleted = false;
        this.seen = false;
        this.topics = null;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getTopicIds() {
        return topicIds;
    }

    public void setTopicIds(String topicIds) {
        this.topicIds = topicIds;
    }

    /**
     * The list is built once and cached: "a,b" gives [a, b], and null or "" gives an empty list.
     * setTopicIds does not clear the cache, so a list already built keeps its old values.
     */
    public List<String> getTopics() {
        if (topics == null) {
            topics = new ArrayList<String>();
            if (topicIds != null && topicIds.length() > 0) {
                String[] topicsSplit = topicIds.split(",");
                for (String top_ : topicsSplit) {
                    topics.add(top_);
                }
            }

        }
        return topics;
    }

    @Override
    public String toString() {
        // For example, id 5, station "st" and message "Hi" give 5-st-Hi.
        return getId() + "-" + getStationId() + "-" + getMessage();
    }

    /**
     * Only square brackets and double quotes are removed: ["a","b"] gives topicIds a,b and the
     * list [a, b], while ["a", "b"] keeps a leading space in " b". Null or "" clears topicIds and
     * leaves an empty list.
     */
    public void setTopics(String topics_) {
        if(topics_ != null && topics_.length() > 0){
            topics_ = topics_.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"","");
            if (topics == null) {
                topics = new ArrayList<String>();
            } else {
                topics.clear();
            }
            topicIds = topics_;
            String[] topicsSplit = topics_.split(",");
            for (String top_ : topicsSplit) {
                topics.add(top_);
            }
        }
        else{
            topics = new ArrayList<>();
            topicIds = null;
        }

    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}
