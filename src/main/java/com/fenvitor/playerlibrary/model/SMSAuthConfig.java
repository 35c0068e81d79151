/*
 * Serializable JSON settings made of two optional integer counts, a stop flag and a link to an
 * owning Application. Jackson maps the three settings through the annotated getters and handles
 * the link as a back reference. equals, hashCode and toString cover only the three settings and
 * leave the link out.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class SMSAuthConfig implements Serializable {
    /**
     * Nullable Integer with no range check; null means the value was never set.
     */
    private Integer displayAfter = null;
    private Integer skippableCount = null;
    /**
     * Starts as false rather than null, unlike the two counts.
     */
    private Boolean hardStop = false;
    @JsonBackReference("sMSAuthConfigApplication")
    private Application smsAuthConfigApplication;

    @JsonProperty("displayAfter")
    @ApiModelProperty(value = "")
    public Integer getDisplayAfter() {
        return displayAfter;
    }

    public void setDisplayAfter(Integer displayAfter) {
        this.displayAfter = displayAfter;
    }

    @JsonProperty("skippableCount")
    @ApiModelProperty(value = "")
    public Integer getSkippableCount() {
        return skippableCount;
    }

    public void setSkippableCount(Integer skippableCount) {
        this.skippableCount = skippableCount;
    }

    @JsonProperty("hardStop")
    @ApiModelProperty(value = "")
    public Boolean getHardStop() {
        return hardStop;
    }

    public void setHardStop(Boolean hardStop) {
        this.hardStop = hardStop;
    }

    public Application getSmsAuthConfigApplication() {
        return smsAuthConfigApplication;
    }

    public void setSmsAuthConfigApplication(Application smsAuthConfigApplication) {
        this.smsAuthConfigApplication = smsAuthConfigApplication;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SMSAuthConfig sMSAuthConfig = (SMSAuthConfig) o;
        // The application link is not compared, so two configs with the same three settings are
        // equal even when they belong to different applications.
        return equals(this.displayAfter, sMSAuthConfig.displayAfter) &&
                equals(this.skippableCount, sMSAuthConfig.skippableCount) &&
                equals(this.hardStop, sMSAuthConfig.hardStop);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Worked example: all null except hardStop false gives 31, then 961, then 29791 + 1237 =
        // 31028.
        Object[] fields = new Object[]{this.displayAfter, this.skippableCount, this.hardStop};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SMSAuthConfig {\n");

        sb.append("    displayAfter: ").append(toIndentedString(this.displayAfter)).append("\n");
        sb.append("    skippableCount: ").append(toIndentedString(this.skippableCount)).append("\n");
        // The linked application never appears in this text dump.
        sb.append("    hardStop: ").append(toIndentedString(this.hardStop)).append("\n");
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
        // A multi-line value has each line after the first indented by four spaces; null prints as
        // "null".
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Same reference or two nulls give true, one null gives false, and otherwise o1.equals(o2)
     * decides.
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
