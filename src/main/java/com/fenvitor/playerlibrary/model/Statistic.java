/*
 * Pairs a Date timestamp with a list of Event objects as a Jackson-mapped bean, giving value-based
 * equals and hashCode over both fields and a multi-line toString.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Statistic implements Serializable {
    /**
     * Date is mutable and the getter hands back this same instance, so changing it later also
     * changes equality and the hash.
     */
    private Date timestamp = null;
    /**
     * Starts empty, not null; because the getter returns this list itself, events can be appended
     * in place.
     */
    private List<Event> events = new ArrayList<Event>();

    @JsonProperty("timestamp")
    @ApiModelProperty(value = "")
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("events")
    @ApiModelProperty(value = "")
    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Statistic statistic = (Statistic) o;
        // Date equality compares millisecond values, so two statistics with equal times and equal
        // event lists match.
        return equals(this.timestamp, statistic.timestamp) &&
                equals(this.events, statistic.events);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.timestamp, this.events};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // For a fresh instance with a null timestamp and an empty list: 31*1+0 = 31, then
            // 31*31+1 = 962, since an empty ArrayList hashes to 1.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class Statistic {\n");

        sb.append("    timestamp: ").append(toIndentedString(this.timestamp)).append("\n");
        sb.append("    events: ").append(toIndentedString(this.events)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Nested Event output spanning several lines gets every line after the first indented four
        // spaces.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Same reference or both null gives true, exactly one null gives false, and anything else goes
     * to o1.equals.
     */
    public static boolean equals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        else if (o1 == null || o2 == null) {
            return false;
        }
        else {
            return o1.equals(o2);
        }
    }
}
