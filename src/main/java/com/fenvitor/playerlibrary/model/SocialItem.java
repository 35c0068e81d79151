/*
 * Serializable JSON model for a single social entry, made of an id, a name, an image and a url,
 * mapped by Jackson through the annotated getters. All four fields start as null. equals, hashCode
 * and toString cover the four fields in the same order, and SocialGroup relies on them when it
 * compares and hashes its item list.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class SocialItem implements Serializable {
    private String id = null;
    private String name = null;
    private String image = null;
    /**
     * Stored as a plain string; nothing here parses or checks it.
     */
    private String url = null;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SocialItem socialItem = (SocialItem) o;
        // All four fields must match through the null-safe helper; two items with the same id but
        // a different url are unequal.
        return equals(this.id, socialItem.id) &&
                equals(this.name, socialItem.name) &&
                equals(this.image, socialItem.image) &&
                equals(this.url, socialItem.url);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.id, this.name, this.image, this.url};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // Worked example: with all four fields null the fold gives 31, 961, 29791 and finally
            // 923521, which is 31^4.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SocialItem {\n");

        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
        sb.append("    image: ").append(toIndentedString(this.image)).append("\n");
        // Each field prints on its own line, and null fields show as "null".
        sb.append("    url: ").append(toIndentedString(this.url)).append("\n");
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
        // Multi-line values have each line after the first indented by four spaces.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Returns true for the same reference or two nulls, false when only one is null, and otherwise
     * o1.equals(o2).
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
