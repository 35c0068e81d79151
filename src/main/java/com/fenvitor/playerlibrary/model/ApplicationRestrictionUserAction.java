/*
 * Describes one way a user can lift an ApplicationRestriction, bound to JSON through Jackson: its
 * kind and, for rewarded ads, the minutes granted. TypeEnum maps the JSON strings to constants and
 * turns unknown ones into null. The link to the owning restriction is the back side of a Jackson
 * reference pair. It is filled when the parent is read and is left out of the JSON and of equals,
 * hashCode and toString, which keeps those methods from cycling between parent and child.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class ApplicationRestrictionUserAction implements Serializable {
    /**
     * The type of action available to the user to lift the restriction
     */
    public enum TypeEnum {

        REWARDEDAD("rewardedAd"),

        SUBSCRIPTION("subscription"),

        BUYTIME("buyTime");

        /**
         * The exact string used in JSON: toString returns it for writing and fromValue compares
         * against it for reading.
         */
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
         * Exact, case-sensitive lookup: "buyTime" gives BUYTIME, while "buytime" or null gives
         * null without an exception.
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
     * Set by Jackson when the owning restriction's userActions list is read. Otherwise it stays
     * null unless set through its setter.
     */
    @JsonBackReference("applicationRestrictionUserActionApplicationRestriction")
    private ApplicationRestriction applicationRestrictionUserActionApplicationRestriction;

    private TypeEnum type = null;
    private Long rewardedTime = null;

    /**
     * The type of action available to the user to lift the restriction
     * @return type
     **/
    @JsonProperty("type")
    @ApiModelProperty(value = "The type of action available to the user to lift the restriction")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * The amount of rewarded time, in minutes, in case the type is of 'rewardedAd'
     * @return rewardedTime
     **/
    @JsonProperty("rewardedTime")
    @ApiModelProperty(value = "The amount of rewarded time, in minutes, in case the type is of 'rewardedAd'")
    public Long getRewardedTime() {
        return rewardedTime;
    }

    public void setRewardedTime(Long rewardedTime) {
        this.rewardedTime = rewardedTime;
    }

    public ApplicationRestriction getApplicationRestrictionUserActionApplicationRestriction() {
        return applicationRestrictionUserActionApplicationRestriction;
    }

    public void setApplicationRestrictionUserActionApplicationRestriction(ApplicationRestriction applicationRestrictionUserActionApplicationRestriction) {
        this.applicationRestrictionUserActionApplicationRestriction = applicationRestrictionUserActionApplicationRestriction;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ApplicationRestrictionUserAction applicationRestrictionUserAction = (ApplicationRestrictionUserAction) o;
        // Compares only type and rewardedTime. Leaving out the back link keeps the parent's equals
        // from recursing through its children.
        return equals(this.type, applicationRestrictionUserAction.type) &&
                equals(this.rewardedTime, applicationRestrictionUserAction.rewardedTime);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Example: type null and rewardedTime 5 give 31*1+0 = 31, then 31*31+5 = 966, because a
        // Long of 5 hashes to 5.
        Object[] objArr = new Object[]{this.type, this.rewardedTime};
        int length = objArr.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (objArr[i] == null ? 0 : objArr[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ApplicationRestrictionUserAction {\n");

        sb.append("    type: ").append(toIndentedString(this.type)).append("\n");
        sb.append("    rewardedTime: ").append(toIndentedString(this.rewardedTime)).append("\n");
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
        // Indents nested lines by four spaces. The enum and Long fields printed here produce no
        // newlines, so their text passes through unchanged.
        return o.toString().replace("\n", "\n    ");
    }
    /**
     * Null-safe comparison used by equals: the same reference or two nulls are equal, exactly one
     * null is not, and otherwise o1.equals decides.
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
