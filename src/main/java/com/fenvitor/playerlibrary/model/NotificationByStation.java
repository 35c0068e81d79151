/*
 * Serializable JSON model pairing a station identifier with an on/off flag, which Jackson maps
 * through the annotated getters. The enabled flag starts as false while stationId starts as null,
 * so a freshly built instance carries false for enabled. equals, hashCode and toString walk both
 * fields in the same order, which keeps equal objects on equal hashes.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class NotificationByStation implements Serializable {
    private String stationId = null;
    /**
     * Boxed Boolean that defaults to false; setEnabled(null) is still accepted, and the null-safe
     * equals and hashCode handle it.
     */
    private Boolean enabled = false;

    @JsonProperty("stationId")
    @ApiModelProperty(value = "")
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @JsonProperty("enabled")
    @ApiModelProperty(value = "")
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NotificationByStation notificationByStation = (NotificationByStation) o;
        // Both fields must match through the null-safe helper; because of the getClass check
        // above, a subclass instance never equals this class.
        return equals(this.stationId, notificationByStation.stationId) &&
                equals(this.enabled, notificationByStation.enabled);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.stationId, this.enabled};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // Worked example: a null stationId and enabled false give 31 * 1 + 0 = 31, then 31 *
            // 31 + 1237 = 2198, since Boolean.FALSE hashes to 1237.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class NotificationByStation {\n");

        sb.append("    stationId: ").append(toIndentedString(this.stationId)).append("\n");
        sb.append("    enabled: ").append(toIndentedString(this.enabled)).append("\n");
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
        // A null value prints as "null", and a multi-line value has every line after the first
        // pushed in by four spaces.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe comparison: the same reference or two nulls give true, exactly one null gives
     * false, and otherwise o1.equals(o2) decides.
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
