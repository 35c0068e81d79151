/*
 * Serializable JSON model for one broadcast slot, combining show and episode text, an image
 * address and a start and end time, all mapped by Jackson through the annotated getters. Every
 * field starts as null, and no rule ties endTime to startTime, so either may be missing or arrive
 * in any order. equals, hashCode and toString walk the six fields in one fixed order and must be
 * kept in step when fields change.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

public class ProgramSchedule implements Serializable {
    private String showTitle = null;
    private String episodeTitle = null;
    private String episodeSubtitle = null;
    /**
     * Stored as a plain string with no parsing or format check.
     */
    private String imageURL = null;
    /**
     * Both times are mutable Date objects returned as is by the getters, so editing one in place
     * changes this schedule's equality and hash.
     */
    private Date startTime = null;
    private Date endTime = null;

    @JsonProperty("showTitle")
    @ApiModelProperty(value = "")
    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    @JsonProperty("episodeTitle")
    @ApiModelProperty(value = "")
    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    @JsonProperty("episodeSubtitle")
    @ApiModelProperty(value = "")
    public String getEpisodeSubtitle() {
        return episodeSubtitle;
    }

    public void setEpisodeSubtitle(String episodeSubtitle) {
        this.episodeSubtitle = episodeSubtitle;
    }

    @JsonProperty("imageURL")
    @ApiModelProperty(value = "")
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @JsonProperty("startTime")
    @ApiModelProperty(value = "")
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @JsonProperty("endTime")
    @ApiModelProperty(value = "")
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProgramSchedule programSchedule = (ProgramSchedule) o;
        // All six fields must match through the null-safe helper; a schedule that differs only in
        // episodeSubtitle is unequal, and dates compare by millisecond value.
        return equals(this.showTitle, programSchedule.showTitle) &&
                equals(this.episodeTitle, programSchedule.episodeTitle) &&
                equals(this.episodeSubtitle, programSchedule.episodeSubtitle) &&
                equals(this.imageURL, programSchedule.imageURL) &&
                equals(this.startTime, programSchedule.startTime) &&
                equals(this.endTime, programSchedule.endTime);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.showTitle, this.episodeTitle, this.episodeSubtitle, this.imageURL, this.startTime, this.endTime};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // Six-field 31-based fold; with every field null the result is 31^6 = 887503681, and
            // larger values just wrap around in int arithmetic.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ProgramSchedule {\n");

        sb.append("    showTitle: ").append(toIndentedString(this.showTitle)).append("\n");
        sb.append("    episodeTitle: ").append(toIndentedString(this.episodeTitle)).append("\n");
        sb.append("    episodeSubtitle: ").append(toIndentedString(this.episodeSubtitle)).append("\n");
        sb.append("    imageURL: ").append(toIndentedString(this.imageURL)).append("\n");
        // The times print through Date.toString, so the output depends on the default time zone.
        sb.append("    startTime: ").append(toIndentedString(this.startTime)).append("\n");
        sb.append("    endTime: ").append(toIndentedString(this.endTime)).append("\n");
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
        // Lines after the first are indented by four spaces, and null prints as "null".
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe comparison: both null gives true, exactly one null gives false, and otherwise the
     * first argument's equals is used.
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
