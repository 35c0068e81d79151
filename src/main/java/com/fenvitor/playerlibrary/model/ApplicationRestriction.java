/*
 * Describes one usage restriction bound to JSON through Jackson: the resource it applies to, an
 * optional time period and allowance, the action to take, and the user actions that can lift it.
 * PeriodEnum and ActionEnum map their JSON strings to constants and turn unknown strings into
 * null. The userActions list is the managed side of a Jackson reference pair, so each
 * ApplicationRestrictionUserAction gets a link back to its restriction when it is read. equals,
 * hashCode and toString cover the same seven fields in the same order.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicationRestriction implements Serializable  {
    private String resourceId = null;

    /**
     * When the restriction is time based the period to apply the restriction
     */
    public enum PeriodEnum {

        DAY("day"),

        WEEK("week"),

        MONTH("month");


        /**
         * fromValue matches this string exactly and toString returns it, so "day" maps to DAY but
         * "Day" does not.
         */
        private String value;

        PeriodEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Unknown or null text yields null rather than an exception, so a JSON period other than
         * day, week or month leaves period null.
         */
        @JsonCreator
        public static PeriodEnum fromValue(String text) {
            for (PeriodEnum b : PeriodEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    private PeriodEnum period = null;
    /**
     * Null unless set. Time checks that read it together with period must handle either one being
     * null.
     */
    private Long availableTime = null;

    /**
     * The action that should be performed when the restriction is applied
     */
    public enum ActionEnum {

        WARN("warn"),

        RESTRICT("restrict");

        private String value;

        ActionEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Works the same way as PeriodEnum.fromValue: "restrict" gives RESTRICT, and any string
         * not listed gives null.
         */
        @JsonCreator
        public static ActionEnum fromValue(String text) {
            for (ActionEnum b : ActionEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    private ActionEnum action = null;
    @JsonManagedReference("applicationRestrictionUserActionApplicationRestriction")
    private List<ApplicationRestrictionUserAction> userActions = new ArrayList<ApplicationRestrictionUserAction>();
    private String description = null;
    /**
     * Defaults to false, but an explicit JSON null or setOnlyOnPlay(null) stores null.
     */
    private Boolean onlyOnPlay = false;

    /**
     * The id of the resource being restricted ('live' is a special id for any live stream)
     * @return resourceId
     **/
    @JsonProperty("resourceId")
    @ApiModelProperty(value = "The id of the resource being restricted ('live' is a special id for any live stream)")
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * When the restriction is time based the period to apply the restriction
     * @return period
     **/
    @JsonProperty("period")
    @ApiModelProperty(value = "When the restriction is time based the period to apply the restriction")
    public PeriodEnum getPeriod() {
        return period;
    }

    public void setPeriod(PeriodEnum period) {
        this.period = period;
    }

    /**
     * When the restriction is time the available time, in minutes, for the given period
     * @return availableTime
     **/
    @JsonProperty("availableTime")
    @ApiModelProperty(value = "When the restriction is time the available time, in minutes, for the given period")
    public Long getAvailableTime() {
        return availableTime;
    }

    public void setAvailableTime(Long availableTime) {
        this.availableTime = availableTime;
    }

    /**
     * The action that should be performed when the restriction is applied
     * @return action
     **/
    @JsonProperty("action")
    @ApiModelProperty(value = "The action that should be performed when the restriction is applied")
    public ActionEnum getAction() {
        return action;
    }

    public void setAction(ActionEnum action) {
        this.action = action;
    }

    /**
     * The actions that are available to the user to lift the restriction
     * @return userActions
     **/
    @JsonProperty("userActions")
    @ApiModelProperty(value = "The actions that are available to the user to lift the restriction")
    public List<ApplicationRestrictionUserAction> getUserActions() {
        // Returns the stored list itself, so changes made through it alter this object's equality
        // and hash.
        return userActions;
    }

    /**
     * Stores the caller's list as given and does not set the elements' back link to this
     * restriction.
     */
    public void setUserActions(List<ApplicationRestrictionUserAction> userActions) {
        this.userActions = userActions;
    }

    /**
     * The description about the restriction to display to the user
     * @return description
     **/
    @JsonProperty("description")
    @ApiModelProperty(value = "The description about the restriction to display to the user")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * If true, check available time only when play starts
     * @return onlyOnPlay
     **/
    @JsonProperty("onlyOnPlay")
    @ApiModelProperty(value = "If true, check available time only when play starts")
    public Boolean getOnlyOnPlay() {
        return onlyOnPlay;
    }

    public void setOnlyOnPlay(Boolean onlyOnPlay) {
        this.onlyOnPlay = onlyOnPlay;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ApplicationRestriction applicationRestriction = (ApplicationRestriction) o;
        // The userActions comparison calls each element's equals, which ignores the back link, so
        // comparing two restrictions never loops back into this method.
        return equals(this.resourceId, applicationRestriction.resourceId) &&
                equals(this.period, applicationRestriction.period) &&
                equals(this.availableTime, applicationRestriction.availableTime) &&
                equals(this.action, applicationRestriction.action) &&
                equals(this.userActions, applicationRestriction.userActions) &&
                equals(this.description, applicationRestriction.description) &&
                equals(this.onlyOnPlay, applicationRestriction.onlyOnPlay);
    }

    /**
     * Uses the same 31-based fold, in the same field order as equals, so restrictions that are
     * equal always hash alike. A null field adds 0.
     */
    @Override
    public int hashCode() {
        int result = 1;
        Object[] objArr = new Object[]{this.resourceId, this.period, this.availableTime, this.action, this.userActions, this.description, this.onlyOnPlay};
        int length = objArr.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (objArr[i] == null ? 0 : objArr[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ApplicationRestriction {\n");

        sb.append("    resourceId: ").append(toIndentedString(this.resourceId)).append("\n");
        sb.append("    period: ").append(toIndentedString(this.period)).append("\n");
        sb.append("    availableTime: ").append(toIndentedString(this.availableTime)).append("\n");
        sb.append("    action: ").append(toIndentedString(this.action)).append("\n");
        sb.append("    userActions: ").append(toIndentedString(this.userActions)).append("\n");
        sb.append("    description: ").append(toIndentedString(this.description)).append("\n");
        sb.append("    onlyOnPlay: ").append(toIndentedString(this.onlyOnPlay)).append("\n");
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
        // userActions prints as the list's own text, and the newlines inside each element gain
        // four extra spaces so nested fields line up beneath the restriction.
        return o.toString().replace("\n", "\n    ");
    }
    /**
     * Null-safe field comparison: two nulls are equal, exactly one null is not, and otherwise the
     * first argument's equals decides.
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
