/*
 * Holds a type, name and value triple, with TypeEnum limiting the type to the JSON texts query and
 * header. Jackson maps each field through its annotated getter and reads and writes the type as
 * that lowercase text. equals, hashCode and toString cover all three fields, comparing through the
 * static null-safe equals helper.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class StreamToken implements Serializable {
    /**
     * The lowercase text in each constant is what toString and JSON output produce and what
     * fromValue matches against.
     */
    public enum TypeEnum {
        QUERY("query"),
        HEADER("header");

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
         * Jackson uses this when reading. The match is exact and case-sensitive, so "header" gives
         * HEADER, while "Header", any other text or null gives null rather than an error.
         */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * All three fields start null; a token read from JSON with an unrecognised type keeps type
     * null.
     */
    private TypeEnum type = null;
    private String name = null;
    private String value = null;

    @JsonProperty("type")
    @ApiModelProperty(value = "")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    @JsonProperty("name")
    @ApiModelProperty(value = "")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("value")
    @ApiModelProperty(value = "")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StreamToken streamToken = (StreamToken) o;
        // Fields are compared in order, stopping at the first mismatch; two nulls in the same
        // field count as equal.
        return equals(this.type, streamToken.type) &&
                equals(this.name, streamToken.name) &&
                equals(this.value, streamToken.value);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The enum hash is identity-based, so hashes of tokens with a type set are stable only
        // within one JVM run.
        Object[] fields = new Object[]{this.type, this.name, this.value};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // For example, with all fields null the result is 31, then 961, then 29791.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class StreamToken {\n");

        sb.append("    type: ").append(toIndentedString(this.type)).append("\n");
        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
        sb.append("    value: ").append(toIndentedString(this.value)).append("\n");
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
        // Shifts every line after the first four spaces to the right so nested output lines up.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Returns true for the same reference or two nulls, false when exactly one is null, and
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
