/*
 * Holds an advertising configuration that fires on playback events, adding a list of triggers, a
 * rate, a free time and a companion ad to what AdvertisingConfig holds. Jackson reads and writes
 * each property through its annotated getter, and writes the triggers as the enum's value strings.
 * @JsonSubTypes pairs type names with subclasses for Jackson's subtype handling. equals, hashCode
 * and toString each combine the four fields with the superclass's result, so two configurations
 * match only when both levels match.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Each entry pairs a type name with a subclass for Jackson's subtype resolution, and names must
 * stay unique within this list.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(name = "AdmobInterstitialConfig", value = AdmobInterstitialConfig.class),
        @JsonSubTypes.Type(name = "DFPInterstitialConfig", value = DFPInterstitialConfig.class),
        @JsonSubTypes.Type(name = "FacebookInterstitialConfig", value = FacebookInterstitialConfig.class),
        @JsonSubTypes.Type(name = "MopubInterstitialConfig", value = MopubInterstitialConfig.class),
        @JsonSubTypes.Type(name = "PrebidInterstitialConfig", value = PrebidInterstitialConfig.class),
        @JsonSubTypes.Type(name = "AerServInterstitialConfig", value = AerServInterstitialConfig.class),
        @JsonSubTypes.Type(name = "AdmobRewardedConfig", value = AdmobRewardedConfig.class),
        @JsonSubTypes.Type(name = "FacebookRewardedConfig", value = FacebookRewardedConfig.class),
        @JsonSubTypes.Type(name = "AerServRewardedConfig", value = AerServRewardedConfig.class),
        @JsonSubTypes.Type(name = "EmbeddedAdConfig", value = EmbeddedAdConfig.class),
})
public class TriggeredAdConfig extends AdvertisingConfig implements Serializable {
    // Each constant carries the exact string used in JSON, which can differ from the constant
    // name: STREAM_END is written as streamEnd and SELECT_STATION as selectStation.
    public enum TriggersEnum {
        PLAY("play"),
        PAUSE("pause"),
        STREAM_END("streamEnd"),
        SELECT_STATION("selectStation");

        private String value;

        TriggersEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Compares the text case-sensitively with each value in declaration order. An unknown or
         * null text, such as Pause or stream_end, returns null rather than throwing, so callers
         * must handle null.
         */
        @JsonCreator
        public static TriggersEnum fromValue(String text) {
            for (TriggersEnum b : TriggersEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    // Starts as an empty mutable list, so getTriggers returns a non-null list unless setTriggers
    // is given null.
    private List<TriggersEnum> triggers = new ArrayList<TriggersEnum>();
    // The boxed Long lets null mean an absent value, and equals and hashCode treat null as a value
    // in its own right.
    private Long rate = null;
    private Long freeTime = null;
    private String companionAd = null;

    @JsonProperty("triggers")
    @ApiModelProperty(value = "")
    public List<TriggersEnum> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<TriggersEnum> triggers) {
        this.triggers = triggers;
    }

    @JsonProperty("rate")
    @ApiModelProperty(value = "")
    public Long getRate() {
        return rate;
    }

    public void setRate(Long rate) {
        this.rate = rate;
    }

    @JsonProperty("freeTime")
    @ApiModelProperty(value = "")
    public Long getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(Long freeTime) {
        this.freeTime = freeTime;
    }

    @JsonProperty("companionAd")
    @ApiModelProperty(value = "")
    public String getCompanionAd() {
        return companionAd;
    }

    public void setCompanionAd(String companionAd) {
        this.companionAd = companionAd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a TriggeredAdConfig never equals a
        // subclass instance such as AdmobInterstitialConfig, even when every field is identical.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TriggeredAdConfig triggeredAdConfig = (TriggeredAdConfig) o;
        // The field checks run before super.equals, so the superclass is consulted only when all
        // four fields match. The triggers lists must match element by element and in order.
        return equals(this.triggers, triggeredAdConfig.triggers) &&
                equals(this.rate, triggeredAdConfig.rate) &&
                equals(this.freeTime, triggeredAdConfig.freeTime) &&
                equals(this.companionAd, triggeredAdConfig.companionAd) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // super.hashCode() is boxed into the array and mixed in last, which keeps hashCode
        // consistent with equals. With all four fields null and a superclass hash of 7, the loop
        // gives 31^5 + 7 = 28629158.
        Object[] fields = new Object[]{this.triggers, this.rate, this.freeTime, this.companionAd, super.hashCode()};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class TriggeredAdConfig {\n");

        // The superclass's text comes first, nested under the header, and each of its inner line
        // breaks gets four more spaces.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    triggers: ").append(toIndentedString(this.triggers)).append("\n");
        sb.append("    rate: ").append(toIndentedString(this.rate)).append("\n");
        sb.append("    freeTime: ").append(toIndentedString(this.freeTime)).append("\n");
        sb.append("    companionAd: ").append(toIndentedString(this.companionAd)).append("\n");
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
        // For example, "a\nb" becomes "a\n    b", because the caller has already written the
        // indent for the first line.
        return o.toString().replace("\n", "\n    ");
    }

    // Two nulls are equal and a single null is not. Otherwise the left object's equals decides the
    // result.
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
