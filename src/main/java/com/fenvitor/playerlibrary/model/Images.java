/*
 * Holds two image strings, a logo and a poster, plus a back-link to an owning Application, for
 * Jackson binding and Swagger docs. Equality, hashing and the printed form use only logo and
 * poster. Because of that, comparing or printing an Images never reaches into the owning
 * Application.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class Images implements Serializable {
    private String logo = null;
    private String poster = null;
    @JsonBackReference("imagesApplication")
    private Application imagesApplication;

    @JsonProperty("logo")
    @ApiModelProperty(value = "")
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @JsonProperty("poster")
    @ApiModelProperty(value = "")
    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public Application getImagesApplication() {
        return imagesApplication;
    }

    public void setImagesApplication(Application imagesApplication) {
        this.imagesApplication = imagesApplication;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Images images = (Images) o;
        return equals(this.logo, images.logo) &&
                equals(this.poster, images.poster);
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in each field as 31 * result + fieldHash, with null counting as 0.
        // With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        int result = 1;
        Object[] fields = new Object[]{this.logo, this.poster};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class Images {\n");

        sb.append("    logo: ").append(toIndentedString(this.logo)).append("\n");
        sb.append("    poster: ").append(toIndentedString(this.poster)).append("\n");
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
        // Indents every line after the first so nested multi-line output lines up under its label,
        // e.g. "a\nb" becomes "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe comparison used by equals: the same reference or both null gives true, exactly one
     * null gives false, and otherwise the result comes from o1.equals(o2). The one-argument
     * instance equals is a separate overload, chosen by argument count.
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
