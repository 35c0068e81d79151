/*
 * Serializable JSON model wrapping a single image string, mapped by Jackson through the annotated
 * getter. Equality, hashing and the text dump all depend only on that string.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class Photo implements Serializable {
    private String image = null;

    @JsonProperty("image")
    @ApiModelProperty(value = "")
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Photo photo = (Photo) o;
        // The null-safe helper treats two photos with null images as equal.
        return equals(this.image, photo.image);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.image};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // With one field the fold gives 31 + image.hashCode(), or 31 when the image is null.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class Photo {\n");

        sb.append("    image: ").append(toIndentedString(this.image)).append("\n");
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
        // Indents every line after the first by four spaces so nested values line up.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Two nulls are equal, one null is unequal, and otherwise the first argument's equals decides.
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
