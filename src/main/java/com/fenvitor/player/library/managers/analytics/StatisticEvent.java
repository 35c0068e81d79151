/*
 * Stores one user-activity record as a Realm object that can also be serialized. The convenience
 * constructors fill in name, type and station id and stamp the time, while the sent flag starts
 * false for the caller to change. Getters and setters expose every field, and toString prints a
 * multi-line dump of most of them.
 */
package com.fenvitor.player.library.managers.analytics;

import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;

import io.realm.RealmObject;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds base event information used for analytics user activity
 */
public class StatisticEvent extends RealmObject implements Serializable {
    /**
     * False for every new event; setSent is the only way it changes.
     */
    private boolean sent;

    @Required
    private String type;
    @Required
    private Date timestamp;
    @Required
    private String name;
    private String stationId;
    private String streamId;
    /**
     * A boxed Long, so a missing duration stays null rather than becoming 0.
     */
    private Long duration;
    private String sourceType;

    private String url;
    private String screen;
    private String phoneNumber;
    private String application;
    private String itemId;
    private String itemName;
    private String value;

    private String referrer;

    private String message;
    private String messageDetails;
    private String network;

    /**
     * Realm needs a public no-argument constructor; this one sets every field to null and sent to
     * false.
     */
    public StatisticEvent() {
        type = null;
        timestamp = null;
        name = null;
        stationId = null;
        streamId = null;
        duration = null;
        sourceType = null;

        url = null;
        screen = null;
        phoneNumber = null;
        application = null;
        itemId = null;
        itemName = null;
        value = null;

        sent = false;

        referrer = null;

        message = null;
        messageDetails = null;
        network = null;
    }

    /**
     * The type must be non-null because toString() is called on it; the timestamp comes from
     * DateUtil.getUTCDate() at construction time.
     */
    public StatisticEvent(String name, Event.TypeEnum type, String stationId) {
        this();
        this.type = type.toString();
        this.name = name;
        this.stationId = stationId;

        this.timestamp = DateUtil.getUTCDate();
    }

    public StatisticEvent(String name, Event.TypeEnum type, Station station) {
        // A null station gives a null station id instead of failing.
        this(name, type, station != null ? station.getId() : null);
    }

    public StatisticEvent(Event.NameEnum name, Event.TypeEnum type, Station station) {
        // A null name becomes the empty string, which keeps the required name field non-null: for
        // example (null, type, station) stores the name "".
        this(name != null ? name.toString() : "", type, station);
    }

    public StatisticEvent(Event.NameEnum name, Event.TypeEnum type, String stationId) {
        // Applies the same null-name rule as above but takes the station id directly.
        this(name != null ? name.toString() : "", type, stationId);
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Lists 14 fields, one per line and each indented by four spaces; sent, referrer, message,
        // messageDetails and network are left out.
        String ret = ""
                   + "    type: " + type + "\n"
                   + "    timestamp: " + timestamp + "\n"
                   + "    name: " + name + "\n"
                   + "    stationId: " + stationId + "\n"
                   + "    streamId: " + streamId + "\n"
                   + "    duration: " + duration + "\n"
                   + "    sourceType: " + sourceType + "\n"
                   + "    url: " + url + "\n"
                   + "    screen: " + screen + "\n"
                   + "    phoneNumber: " + phoneNumber + "\n"
                   + "    application: " + application + "\n"
                   + "    itemId: " + itemId + "\n"
                   + "    itemName: " + itemName + "\n"
                   + "    value: " + value + "\n"
                   ;
        return ret;
    }

    /**
     * Referrer, message, messageDetails and network are set only through their setters, since no
     * constructor fills them.
     */
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessageDetails(String messageDetails) {
        this.messageDetails = messageDetails;
    }

    public String getMessageDetails() {
        return messageDetails;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
