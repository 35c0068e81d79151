/*
 * Serializable JSON model for one social post, holding text fields, a type, three timestamps, five
 * engagement counters and a list of album photo strings. Jackson maps each field through an
 * annotated getter. Every scalar starts as null and the photo list starts empty. equals, hashCode
 * and toString each walk all eighteen fields in the same order, so adding or removing a field
 * means updating all three together, or equal posts may hash differently.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SocialPost implements Serializable {
    private String id = null;
    private String name = null;
    private String message = null;
    private String description = null;
    private String imageURL = null;
    private String link = null;
    private String location = null;
    /**
     * Plain identifier string, stored as given with no format check.
     */
    private String youTubeId = null;
    /**
     * Free-form type string; nothing here restricts it to known values.
     */
    private String type = null;
    /**
     * The three times are mutable Date objects returned as is, so editing one in place changes
     * this post's equality and hash.
     */
    private Date createdTime = null;
    private Date startTime = null;
    private Date endTime = null;
    /**
     * The five counters are nullable Integers; null means not supplied and is treated as different
     * from 0 by equals.
     */
    private Integer likeCount = null;
    private Integer shareCount = null;
    private Integer commentCount = null;
    private Integer interestedEvent = null;
    private Integer attendingEvent = null;
    /**
     * Starts as an empty list, though setAlbumPhotos may store null; getAlbumPhotos returns this
     * same list rather than a copy.
     */
    private List<String> albumPhotos = new ArrayList<String>();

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

    @JsonProperty("message")
    @ApiModelProperty(value = "")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @JsonProperty("description")
    @ApiModelProperty(value = "")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("imageURL")
    @ApiModelProperty(value = "")
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @JsonProperty("link")
    @ApiModelProperty(value = "")
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @JsonProperty("location")
    @ApiModelProperty(value = "")
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @JsonProperty("youTubeId")
    @ApiModelProperty(value = "")
    public String getYouTubeId() {
        return youTubeId;
    }

    public void setYouTubeId(String youTubeId) {
        this.youTubeId = youTubeId;
    }

    @JsonProperty("type")
    @ApiModelProperty(value = "")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("createdTime")
    @ApiModelProperty(value = "")
    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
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

    @JsonProperty("likeCount")
    @ApiModelProperty(value = "")
    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    @JsonProperty("shareCount")
    @ApiModelProperty(value = "")
    public Integer getShareCount() {
        return shareCount;
    }

    public void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    @JsonProperty("commentCount")
    @ApiModelProperty(value = "")
    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    @JsonProperty("interestedEvent")
    @ApiModelProperty(value = "")
    public Integer getInterestedEvent() {
        return interestedEvent;
    }

    public void setInterestedEvent(Integer interestedEvent) {
        this.interestedEvent = interestedEvent;
    }

    @JsonProperty("attendingEvent")
    @ApiModelProperty(value = "")
    public Integer getAttendingEvent() {
        return attendingEvent;
    }

    public void setAttendingEvent(Integer attendingEvent) {
        this.attendingEvent = attendingEvent;
    }

    /**
     * Callers that add to the returned list change this post's contents, equality and hash
     * directly.
     */
    @JsonProperty("albumPhotos")
    @ApiModelProperty(value = "")
    public List<String> getAlbumPhotos() {
        return albumPhotos;
    }

    public void setAlbumPhotos(List<String> albumPhotos) {
        this.albumPhotos = albumPhotos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SocialPost socialPost = (SocialPost) o;
        // The chain stops at the first field that differs; dates compare by millisecond value,
        // counters by numeric value, and the photo list element by element in order.
        return equals(this.id, socialPost.id) &&
                equals(this.name, socialPost.name) &&
                equals(this.message, socialPost.message) &&
                equals(this.description, socialPost.description) &&
                equals(this.imageURL, socialPost.imageURL) &&
                equals(this.link, socialPost.link) &&
                equals(this.location, socialPost.location) &&
                equals(this.youTubeId, socialPost.youTubeId) &&
                equals(this.type, socialPost.type) &&
                equals(this.createdTime, socialPost.createdTime) &&
                equals(this.startTime, socialPost.startTime) &&
                equals(this.endTime, socialPost.endTime) &&
                equals(this.likeCount, socialPost.likeCount) &&
                equals(this.shareCount, socialPost.shareCount) &&
                equals(this.commentCount, socialPost.commentCount) &&
                equals(this.interestedEvent, socialPost.interestedEvent) &&
                equals(this.attendingEvent, socialPost.attendingEvent) &&
                equals(this.albumPhotos, socialPost.albumPhotos);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The array order must match the field order used by equals and toString so that any field
        // added later is covered in all three.
        Object[] fields = new Object[]{this.id, this.name, this.message, this.description, this.imageURL, this.link, this.location, this.youTubeId, this.type, this.createdTime, this.startTime, this.endTime, this.likeCount, this.shareCount, this.commentCount, this.interestedEvent, this.attendingEvent, this.albumPhotos};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // Each of the eighteen steps multiplies by 31 and adds the field's hash, or 0 for
            // null; the int arithmetic wraps on overflow, which only scrambles the value and
            // raises no error.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SocialPost {\n");

        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
        sb.append("    message: ").append(toIndentedString(this.message)).append("\n");
        sb.append("    description: ").append(toIndentedString(this.description)).append("\n");
        sb.append("    imageURL: ").append(toIndentedString(this.imageURL)).append("\n");
        sb.append("    link: ").append(toIndentedString(this.link)).append("\n");
        sb.append("    location: ").append(toIndentedString(this.location)).append("\n");
        sb.append("    youTubeId: ").append(toIndentedString(this.youTubeId)).append("\n");
        sb.append("    type: ").append(toIndentedString(this.type)).append("\n");
        // The three dates print through Date.toString, so the output depends on the default time
        // zone.
        sb.append("    createdTime: ").append(toIndentedString(this.createdTime)).append("\n");
        sb.append("    startTime: ").append(toIndentedString(this.startTime)).append("\n");
        sb.append("    endTime: ").append(toIndentedString(this.endTime)).append("\n");
        sb.append("    likeCount: ").append(toIndentedString(this.likeCount)).append("\n");
        sb.append("    shareCount: ").append(toIndentedString(this.shareCount)).append("\n");
        sb.append("    commentCount: ").append(toIndentedString(this.commentCount)).append("\n");
        sb.append("    interestedEvent: ").append(toIndentedString(this.interestedEvent)).append("\n");
        sb.append("    attendingEvent: ").append(toIndentedString(this.attendingEvent)).append("\n");
        // The list prints in bracketed form, with each photo string separated by a comma and a
        // space.
        sb.append("    albumPhotos: ").append(toIndentedString(this.albumPhotos)).append("\n");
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
        // A null value prints as "null"; otherwise every newline gains four spaces of indentation.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Same reference or two nulls give true, exactly one null gives false, and otherwise the first
     * argument's equals decides.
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
