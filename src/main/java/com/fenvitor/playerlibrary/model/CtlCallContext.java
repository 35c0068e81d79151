/*
 * Groups three string identifiers, a number, a station id and a stream id, into one
 * Jackson-mapped, serializable value. Each field is optional and starts as null. Equality, hashing
 * and toString all cover exactly these three fields in the same order, so an all-null context
 * equals any other all-null context.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class CtlCallContext implements Serializable {
    /**
     * Held as a String rather than a numeric type, so whatever characters the caller supplies,
     * including leading zeros or symbols, are kept unchanged.
     */
    private String number = null;
    private String stationId = null;
    private String streamId = null;

    @JsonProperty("number")
    @ApiModelProperty(value = "")
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @JsonProperty("stationId")
    @ApiModelProperty(value = "")
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @JsonProperty("streamId")
    @ApiModelProperty(value = "")
    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CtlCallContext ctlCallContext = (CtlCallContext) o;
        // All three comparisons go through the static helper, which handles nulls, so two contexts
        // match only if each field is equal or null on both sides.
        return equals(this.number, ctlCallContext.number) &&
                equals(this.stationId, ctlCallContext.stationId) &&
                equals(this.streamId, ctlCallContext.streamId);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Worked case: with all three fields null the loop yields 1 → 31 → 961 → 29791, the hash
        // every empty context shares.
        Object[] fields = new Object[]{this.number, this.stationId, this.streamId};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class CtlCallContext {\n");

        sb.append("    number: ").append(toIndentedString(this.number)).append("\n");
        sb.append("    stationId: ").append(toIndentedString(this.stationId)).append("\n");
        sb.append("    streamId: ").append(toIndentedString(this.streamId)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Returns the text null for an unset field, so the builder shows it explicitly instead of
        // failing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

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
