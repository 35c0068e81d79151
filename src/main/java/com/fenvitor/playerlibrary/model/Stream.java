/*
 * Describes one playable stream as a Jackson-mapped bean: id and display text, the url and
 * urlAdFull addresses, a media type from TypeEnum, four playback flags, duration, creation time,
 * priority, size, an optional ProgramSchedule, and a back link to its Channel. TypeEnum converts
 * between lowercase JSON text and its constants in both directions, so the type reads and writes
 * as a plain string. equals, hashCode and toString walk the same sixteen fields in one order and
 * leave out channel. Each field comparison goes through the static null-safe equals at the bottom.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

public class Stream implements Serializable {
    /**
     * Each constant carries the exact lowercase text used in JSON. toString, serialization and
     * fromValue all use that text, not the constant name.
     */
    public enum TypeEnum {
        AAC("aac"),
        CTL("ctl"),
        DAILYMOTION("dailymotion"),
        HTML("html"),
        MP3("mp3"),
        MP4("mp4"),
        MPG("mpg"),
        OPUS("opus"),
        VORBIS("vorbis"),
        YOUTUBE("youtube");

        private String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * A linear, case-sensitive scan of all constants. "mp3" gives MP3, while "MP3" or an
         * unlisted type gives null instead of an exception, and that null is what ends up in the
         * type field.
         */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            for (TypeEnum b : TypeEnum.values()) {
                // Calling equals on the stored text means a null argument never matches, so
                // fromValue(null) returns null.
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    private String id = null;
    private String name = null;
    private String description = null;
    private String image = null;
    private String url = null;
    private String urlAdFull = null;
    private TypeEnum type = null;
    /**
     * The four flags start false, but their setters take Boolean and accept null, so a getter can
     * return null.
     */
    private Boolean live = false;
    private Boolean isSeekable = false;
    private Boolean needsAuth = false;
    private Boolean showArtWork = false;
    /**
     * duration, priority and size are boxed and start null, so an unset value is distinct from 0
     * in equals.
     */
    private Long duration = null;
    /**
     * Date is mutable and is stored and returned as the same instance, so later changes by a
     * caller show up here.
     */
    private Date creationTime = null;
    private Integer priority = null;
    private Long size = null;
    private ProgramSchedule streamProgramSchedule = null;
    /**
     * Jackson skips this field when writing JSON and sets it on reading from a Channel holding the
     * matching managed reference; it is also absent from equals, hashCode and toString.
     */
    @JsonBackReference("streamChannel")
    private Channel channel;

    @JsonProperty("id")
    @ApiModelProperty(value = "")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("name")
    @ApiModelProperty(value = "")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("description")
    @ApiModelProperty(value = "")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("image")
    @ApiModelProperty(value = "")
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @JsonProperty("url")
    @ApiModelProperty(value = "")
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("urlAdFull")
    @ApiModelProperty(value = "")
    public String getUrlAdFull() {
        return urlAdFull;
    }

    public void setUrlAdFull(String urlAdFull) {
        this.urlAdFull = urlAdFull;
    }

    @JsonProperty("type")
    @ApiModelProperty(value = "")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    @JsonProperty("live")
    @ApiModelProperty(value = "")
    public Boolean getLive() {
        return live;
    }

    public void setLive(Boolean live) {
        this.live = live;
    }

    @JsonProperty("isSeekable")
    @ApiModelProperty(value = "")
    public Boolean getIsSeekable() {
        return isSeekable;
    }

    public void setIsSeekable(Boolean isSeekable) {
        this.isSeekable = isSeekable;
    }

    @JsonProperty("needsAuth")
    @ApiModelProperty(value = "")
    public Boolean getNeedsAuth() {
        return needsAuth;
    }

    public void setNeedsAuth(Boolean needsAuth) {
        this.needsAuth = needsAuth;
    }

    @JsonProperty("showArtWork")
    @ApiModelProperty(value = "")
    public Boolean getShowArtWork() {
        return showArtWork;
    }

    public void setShowArtWork(Boolean showArtWork) {
        this.showArtWork = showArtWork;
    }

    @JsonProperty("duration")
    @ApiModelProperty(value = "")
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @JsonProperty("creationTime")
    @ApiModelProperty(value = "")
    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    @JsonProperty("priority")
    @ApiModelProperty(value = "")
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @JsonProperty("size")
    @ApiModelProperty(value = "")
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    @JsonProperty("streamProgramSchedule")
    @ApiModelProperty(value = "")
    public ProgramSchedule getStreamProgramSchedule() {
        return streamProgramSchedule;
    }

    public void setStreamProgramSchedule(ProgramSchedule streamProgramSchedule) {
        this.streamProgramSchedule = streamProgramSchedule;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so subclasses never compare equal to a plain Stream.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Stream stream = (Stream) o;
        // The chain stops at the first differing field. Nulls match only nulls, and type compares
        // enum constants by identity.
        return equals(this.id, stream.id) &&
                equals(this.name, stream.name) &&
                equals(this.description, stream.description) &&
                equals(this.image, stream.image) &&
                equals(this.url, stream.url) &&
                equals(this.urlAdFull, stream.urlAdFull) &&
                equals(this.type, stream.type) &&
                equals(this.live, stream.live) &&
                equals(this.isSeekable, stream.isSeekable) &&
                equals(this.needsAuth, stream.needsAuth) &&
                equals(this.showArtWork, stream.showArtWork) &&
                equals(this.duration, stream.duration) &&
                equals(this.creationTime, stream.creationTime) &&
                equals(this.priority, stream.priority) &&
                equals(this.size, stream.size) &&
                equals(this.streamProgramSchedule, stream.streamProgramSchedule);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Keep this list in step with equals. TypeEnum inherits identity-based hashCode from Enum,
        // so a stream with a type can hash differently from one JVM run to the next.
        Object[] fields = new Object[]{this.id, this.name, this.description, this.image, this.url, this.urlAdFull, this.type, this.live, this.isSeekable, this.needsAuth, this.showArtWork, this.duration, this.creationTime, this.priority, this.size, this.streamProgramSchedule};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // Arrays.hashCode-style recurrence: null adds 0 and overflow wraps. For hashes 2 then
            // 3 the steps are 31+2 = 33, then 31*33+3 = 1026.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class Stream {\n");

        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
        sb.append("    description: ").append(toIndentedString(this.description)).append("\n");
        sb.append("    image: ").append(toIndentedString(this.image)).append("\n");
        sb.append("    url: ").append(toIndentedString(this.url)).append("\n");
        sb.append("    urlAdFull: ").append(toIndentedString(this.urlAdFull)).append("\n");
        // type prints through TypeEnum.toString, so it shows the lowercase text such as youtube,
        // not the constant name.
        sb.append("    type: ").append(toIndentedString(this.type)).append("\n");
        sb.append("    live: ").append(toIndentedString(this.live)).append("\n");
        sb.append("    isSeekable: ").append(toIndentedString(this.isSeekable)).append("\n");
        sb.append("    needsAuth: ").append(toIndentedString(this.needsAuth)).append("\n");
        sb.append("    showArtWork: ").append(toIndentedString(this.showArtWork)).append("\n");
        sb.append("    duration: ").append(toIndentedString(this.duration)).append("\n");
        sb.append("    creationTime: ").append(toIndentedString(this.creationTime)).append("\n");
        sb.append("    priority: ").append(toIndentedString(this.priority)).append("\n");
        sb.append("    size: ").append(toIndentedString(this.size)).append("\n");
        // A schedule that prints several lines is indented by toIndentedString to sit under this
        // field.
        sb.append("    streamProgramSchedule: ").append(toIndentedString(this.streamProgramSchedule)).append("\n");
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
        // For example, "a\nb" becomes "a\n    b", indenting every line after the first by four
        // spaces.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe two-argument equals: same reference or both null is true, a single null is false,
     * otherwise o1.equals(o2).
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
