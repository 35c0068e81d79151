/*
 * Models a channel as a set of optional Jackson-mapped properties plus its list of Stream
 * children, with value equality over all ten fields. Getters carry the JSON names and setters
 * store whatever they are given. equals, hashCode and toString each walk the fields in the same
 * declared order, so a field added to one must be added to the others to keep equal objects
 * hashing alike. The streams list is the forward side of the Jackson reference named
 * streamChannel.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Channel implements Serializable {
    private String id = null;
    private String name = null;
    private String description = null;
    private String image = null;
    private Integer priority = null;
    private String quality = null;
    /**
     * Starts as false rather than null, so a new channel reports a concrete value; a setter call
     * can still store null.
     */
    private Boolean premiumContent = false;
    /**
     * Stored as given; nothing here derives it from streams.size() or checks it against that size.
     */
    private Integer streamCount = null;
    private Boolean autoPlayNext = false;
    /**
     * Jackson writes this list as the managed side of the streamChannel reference pair. On
     * reading, it fills the matching back-reference property on each element with this channel, so
     * children can point to their parent without the output looping.
     */
    @JsonManagedReference("streamChannel")
    private List<Stream> streams = new ArrayList<Stream>();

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

    @JsonProperty("priority")
    @ApiModelProperty(value = "")
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @JsonProperty("quality")
    @ApiModelProperty(value = "")
    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    @JsonProperty("premiumContent")
    @ApiModelProperty(value = "")
    public Boolean getPremiumContent() {
        return premiumContent;
    }

    public void setPremiumContent(Boolean premiumContent) {
        this.premiumContent = premiumContent;
    }

    @JsonProperty("streamCount")
    @ApiModelProperty(value = "")
    public Integer getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(Integer streamCount) {
        this.streamCount = streamCount;
    }

    @JsonProperty("autoPlayNext")
    @ApiModelProperty(value = "")
    public Boolean getAutoPlayNext() {
        return autoPlayNext;
    }

    public void setAutoPlayNext(Boolean autoPlayNext) {
        this.autoPlayNext = autoPlayNext;
    }

    @JsonProperty("streams")
    @ApiModelProperty(value = "")
    public List<Stream> getStreams() {
        return streams;
    }

    /**
     * Keeps the caller's list instance rather than a copy, so later changes to that list show
     * through getStreams. Passing null replaces the default empty list with null.
     */
    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Channel channel = (Channel) o;
        // Each pair goes through the static helper, which handles nulls. For streams that means
        // List.equals, which compares element by element in order, so the same streams in a
        // different order make two channels unequal.
        return equals(this.id, channel.id) &&
                equals(this.name, channel.name) &&
                equals(this.description, channel.description) &&
                equals(this.image, channel.image) &&
                equals(this.priority, channel.priority) &&
                equals(this.quality, channel.quality) &&
                equals(this.premiumContent, channel.premiumContent) &&
                equals(this.streamCount, channel.streamCount) &&
                equals(this.autoPlayNext, channel.autoPlayNext) &&
                equals(this.streams, channel.streams);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Hashes the same ten fields that equals compares. The list adds a hash built from its
        // elements, so changing streams after putting a channel in a HashSet or using it as a
        // HashMap key changes its hash.
        Object[] fields = new Object[]{this.id, this.name, this.description, this.image, this.priority, this.quality, this.premiumContent, this.streamCount, this.autoPlayNext, this.streams};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class Channel {\n");

        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
        sb.append("    description: ").append(toIndentedString(this.description)).append("\n");
        sb.append("    image: ").append(toIndentedString(this.image)).append("\n");
        sb.append("    priority: ").append(toIndentedString(this.priority)).append("\n");
        sb.append("    quality: ").append(toIndentedString(this.quality)).append("\n");
        sb.append("    premiumContent: ").append(toIndentedString(this.premiumContent)).append("\n");
        sb.append("    streamCount: ").append(toIndentedString(this.streamCount)).append("\n");
        sb.append("    autoPlayNext: ").append(toIndentedString(this.autoPlayNext)).append("\n");
        // Any line breaks inside the list's text, such as those from multi-line element
        // descriptions, get four extra spaces so they stay nested under this field.
        sb.append("    streams: ").append(toIndentedString(this.streams)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Shared by every clause of equals: the same reference or two nulls give true, exactly one
     * null gives false, and otherwise the first argument's equals decides.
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
