/*
 * Serializable JSON model carrying three free-form strings, type, value and category, mapped by
 * Jackson through the annotated getters. None of them is checked against a fixed set of values.
 * equals, hashCode and toString walk the three fields in one order, so equal objects always
 * produce equal hashes.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class SocialNews implements Serializable {
    /**
     * Free-form string; no list of allowed values is enforced here.
     */
    private String type = null;
    private String value = null;
    private String category = null;

    @JsonProperty("type")
    @ApiModelProperty(value = "")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("value")
    @ApiModelProperty(value = "")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("category")
    @ApiModelProperty(value = "")
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SocialNews socialNews = (SocialNews) o;
        // All three strings must match exactly, including case, through the null-safe helper.
        return equals(this.type, socialNews.type) &&
                equals(this.value, socialNews.value) &&
                equals(this.category, socialNews.category);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.type, this.value, this.category};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // Worked example: type "a" (hash 97) with value and category null gives 128, then
            // 3968, then 123008.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SocialNews {\n");

        // Field order in the dump follows declaration order, and nulls print as "null".
        sb.append("    type: ").append(toIndentedString(this.type)).append("\n");
        sb.append("    value: ").append(toIndentedString(this.value)).append("\n");
        sb.append("    category: ").append(toIndentedString(this.category)).append("\n");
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
        // Indents every line after the first by four spaces.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe comparison: same reference or two nulls give true, exactly one null gives false,
     * otherwise the first argument's equals decides.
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
