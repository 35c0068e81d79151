/*
 * Holds one station's settings as a mutable bean that Jackson maps to and from JSON, with each
 * @JsonProperty getter naming the JSON key for its field. equals, hashCode and toString all walk
 * the same eleven fields in one fixed order and leave out stationApplication. The instance equals
 * compares each pair through the static null-safe equals helper at the bottom. Adding a field
 * means adding it to all three methods, or equal objects could end up with different hashes.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Station implements Serializable {
    private String id = null;
    private String name = null;
    private Images images = null;
    private String newsSource = null;
    private String section = null;
    private String phone = null;
    private String donateUrl = null;
    private String facebookPage = null;
    private String chatTopic = null;
    /**
     * Starts as false rather than null, but the setter takes a Boolean and accepts null, so
     * callers should not unbox getDownloadsDisabled without a null check.
     */
    private Boolean downloadsDisabled = false;
    /**
     * Starts as an empty list so a new Station has no topics rather than null; the getter returns
     * this same list, so a caller's edits change the station and its hashCode.
     */
    private List<NotificationTopic> notificationTopics = new ArrayList<NotificationTopic>();
    /**
     * Jackson leaves this field out of written JSON and fills it on reading only from an
     * Application that carries the matching managed reference; equals, hashCode and toString also
     * skip it, so two stations with different applications can still compare equal.
     */
    @JsonBackReference("stationApplication")
    private Application stationApplication;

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

    @JsonProperty("images")
    @ApiModelProperty(value = "")
    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    @JsonProperty("newsSource")
    @ApiModelProperty(value = "")
    public String getNewsSource() {
        return newsSource;
    }

    public void setNewsSource(String newsSource) {
        this.newsSource = newsSource;
    }

    @JsonProperty("section")
    @ApiModelProperty(value = "")
    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    @JsonProperty("phone")
    @ApiModelProperty(value = "")
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @JsonProperty("donateUrl")
    @ApiModelProperty(value = "")
    public String getDonateUrl() {
        return donateUrl;
    }

    public void setDonateUrl(String donateUrl) {
        this.donateUrl = donateUrl;
    }

    @JsonProperty("facebookPage")
    @ApiModelProperty(value = "")
    public String getFacebookPage() {
        return facebookPage;
    }

    public void setFacebookPage(String facebookPage) {
        this.facebookPage = facebookPage;
    }

    @JsonProperty("chatTopic")
    @ApiModelProperty(value = "")
    public String getChatTopic() {
        return chatTopic;
    }

    public void setChatTopic(String chatTopic) {
        this.chatTopic = chatTopic;
    }

    @JsonProperty("downloadsDisabled")
    @ApiModelProperty(value = "")
    public Boolean getDownloadsDisabled() {
        return downloadsDisabled;
    }

    public void setDownloadsDisabled(Boolean downloadsDisabled) {
        this.downloadsDisabled = downloadsDisabled;
    }

    @JsonProperty("notificationTopics")
    @ApiModelProperty(value = "")
    public List<NotificationTopic> getNotificationTopics() {
        return notificationTopics;
    }

    public void setNotificationTopics(List<NotificationTopic> notificationTopics) {
        this.notificationTopics = notificationTopics;
    }

    public Application getStationApplication() {
        return stationApplication;
    }

    public void setStationApplication(Application stationApplication) {
        this.stationApplication = stationApplication;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // Station, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Station station = (Station) o;
        // Each two-argument call resolves to the static equals below, so two null fields count as
        // equal; the && chain stops at the first field that differs.
        return equals(this.id, station.id) &&
                equals(this.name, station.name) &&
                equals(this.images, station.images) &&
                equals(this.newsSource, station.newsSource) &&
                equals(this.section, station.section) &&
                equals(this.phone, station.phone) &&
                equals(this.donateUrl, station.donateUrl) &&
                equals(this.facebookPage, station.facebookPage) &&
                equals(this.chatTopic, station.chatTopic) &&
                equals(this.downloadsDisabled, station.downloadsDisabled) &&
                equals(this.notificationTopics, station.notificationTopics);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Same fields as equals, in a fixed order; changing the order changes every hash value.
        Object[] fields = new Object[]{this.id, this.name, this.images, this.newsSource, this.section, this.phone, this.donateUrl, this.facebookPage, this.chatTopic, this.downloadsDisabled, this.notificationTopics};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // Same recurrence as Arrays.hashCode: a null field adds 0 and int overflow wraps
            // silently. For two fields hashing to 5 and 7, the steps are 31*1+5 = 36, then 31*36+7
            // = 1123.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class Station {\n");

        // Each value goes through toIndentedString, so a nested multi-line value lines up under
        // this class's four-space field indent.
        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
        sb.append("    images: ").append(toIndentedString(this.images)).append("\n");
        sb.append("    newsSource: ").append(toIndentedString(this.newsSource)).append("\n");
        sb.append("    section: ").append(toIndentedString(this.section)).append("\n");
        sb.append("    phone: ").append(toIndentedString(this.phone)).append("\n");
        sb.append("    donateUrl: ").append(toIndentedString(this.donateUrl)).append("\n");
        sb.append("    facebookPage: ").append(toIndentedString(this.facebookPage)).append("\n");
        sb.append("    chatTopic: ").append(toIndentedString(this.chatTopic)).append("\n");
        sb.append("    downloadsDisabled: ").append(toIndentedString(this.downloadsDisabled)).append("\n");
        sb.append("    notificationTopics: ").append(toIndentedString(this.notificationTopics)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null instead of throwing.
        if (o == null) {
            return "null";
        }
        // For example, a nested value that prints "class X {\n    a: 1\n}" gets each later line
        // pushed four more spaces, so its closing brace lines up with the field name.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality: true when both arguments are the same reference or both null, false when
     * exactly one is null, and otherwise o1.equals(o2).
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
