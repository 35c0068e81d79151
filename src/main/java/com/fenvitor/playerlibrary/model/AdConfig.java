/*
 * Holds one ad placement setting as a Jackson-mapped bean: five string slot identifiers, two
 * numeric interstitial values, four nullable on/off flags, a keyword list, a target gender and a
 * location. Jackson reads and writes each property through the annotated getter and its setter.
 * The reference annotations keep the links to the location and back to the owning station from
 * looping during serialization. Equality, hashing and the text form cover the same fourteen fields
 * and leave out the station link, so two configs held by different stations can compare equal.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * AdConfig
 */

public class AdConfig implements Serializable {

    /**
     * The gender target is serialized as its display text, so the JSON carries "Male", "Female" or
     * "Any" rather than the constant name.
     */
    public enum GenderEnum {

        MALE("Male"),

        FEMALE("Female"),

        ANY("Any");
        /**
         * Set once by the constructor; the JSON form and the lookup in fromValue both read it.
         */
        private String value;

        GenderEnum(String v) {
            value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Jackson calls this to read a gender. It scans the constants in declaration order and
         * returns the first whose text equals v exactly. "male" or null matches nothing, so the
         * method returns null rather than throwing and the gender stays unset.
         */
        @JsonCreator
        public static GenderEnum fromValue(String v) {
            for (GenderEnum b : GenderEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * The five string fields hold ad slot identifiers and start null, which here means not
     * configured.
     */
    private String admob = null;

    private String interstitialAdmob = null;

    private String nativeSmallAdmob = null;

    private String nativeMediumAdmob = null;

    private String nativeLargeAdmob = null;

    /**
     * Both interstitial numbers are boxed, so a value absent from the JSON stays null instead of
     * becoming 0.
     */
    private Long interstitialFreeSeconds = null;

    private Long interstitialRate = null;

    /**
     * Each show flag is a nullable Boolean, so callers must treat null as a third state apart from
     * true and false; unboxing a null one into a boolean throws NullPointerException.
     */
    private Boolean showadonPause = null;

    private Boolean showadonPlay = null;

    private Boolean showadonSelectstation = null;

    private Boolean showadonStreamend = null;

    /**
     * Starts as an empty list, so a config built in code has non-null keywords, but setKeywords or
     * incoming JSON can still replace it with null.
     */
    private List<String> keywords = new ArrayList<String>();

    private GenderEnum gender = null;

    /**
     * Managed side of the "locationAdConfig" link: Jackson writes the location in full, and on
     * reading it fills a back reference of the same name in the location, if one is declared, with
     * this object.
     */
    @JsonManagedReference("locationAdConfig")
    private Location location = null;

    /**
     * Get admob
     * @return admob
     **/
    @JsonProperty("admob")
    @ApiModelProperty(value = "")
    public String getAdmob() {
        return admob;
    }

    public void setAdmob(String admob) {
        this.admob = admob;
    }

    /**
     * Get interstitialAdmob
     * @return interstitialAdmob
     **/
    @JsonProperty("interstitialAdmob")
    @ApiModelProperty(value = "")
    public String getInterstitialAdmob() {
        return interstitialAdmob;
    }

    public void setInterstitialAdmob(String interstitialAdmob) {
        this.interstitialAdmob = interstitialAdmob;
    }

    /**
     * Get nativeSmallAdmob
     * @return nativeSmallAdmob
     **/
    @JsonProperty("nativeSmallAdmob")
    @ApiModelProperty(value = "")
    public String getNativeSmallAdmob() {
        return nativeSmallAdmob;
    }

    public void setNativeSmallAdmob(String nativeSmallAdmob) {
        this.nativeSmallAdmob = nativeSmallAdmob;
    }

    /**
     * Get nativeMediumAdmob
     * @return nativeMediumAdmob
     **/
    @JsonProperty("nativeMediumAdmob")
    @ApiModelProperty(value = "")
    public String getNativeMediumAdmob() {
        return nativeMediumAdmob;
    }

    public void setNativeMediumAdmob(String nativeMediumAdmob) {
        this.nativeMediumAdmob = nativeMediumAdmob;
    }

    /**
     * Get nativeLargeAdmob
     * @return nativeLargeAdmob
     **/
    @JsonProperty("nativeLargeAdmob")
    @ApiModelProperty(value = "")
    public String getNativeLargeAdmob() {
        return nativeLargeAdmob;
    }

    public void setNativeLargeAdmob(String nativeLargeAdmob) {
        this.nativeLargeAdmob = nativeLargeAdmob;
    }

    /**
     * Get interstitialFreeSeconds
     * @return interstitialFreeSeconds
     **/
    @JsonProperty("interstitialFreeSeconds")
    @ApiModelProperty(value = "")
    public Long getInterstitialFreeSeconds() {
        return interstitialFreeSeconds;
    }

    public void setInterstitialFreeSeconds(Long interstitialFreeSeconds) {
        this.interstitialFreeSeconds = interstitialFreeSeconds;
    }

    /**
     * Get interstitialRate
     * @return interstitialRate
     **/
    @JsonProperty("interstitialRate")
    @ApiModelProperty(value = "")
    public Long getInterstitialRate() {
        return interstitialRate;
    }

    public void setInterstitialRate(Long interstitialRate) {
        this.interstitialRate = interstitialRate;
    }

    /**
     * Get showadonPause
     * @return showadonPause
     **/
    @JsonProperty("showadon_pause")
    @ApiModelProperty(value = "")
    public Boolean getShowadonPause() {
        return showadonPause;
    }

    public void setShowadonPause(Boolean showadonPause) {
        this.showadonPause = showadonPause;
    }

    /**
     * Get showadonPlay
     * @return showadonPlay
     **/
    @JsonProperty("showadon_play")
    @ApiModelProperty(value = "")
    public Boolean getShowadonPlay() {
        return showadonPlay;
    }

    public void setShowadonPlay(Boolean showadonPlay) {
        this.showadonPlay = showadonPlay;
    }

    /**
     * Get showadonSelectstation
     * @return showadonSelectstation
     **/
    @JsonProperty("showadon_selectstation")
    @ApiModelProperty(value = "")
    public Boolean getShowadonSelectstation() {
        return showadonSelectstation;
    }

    public void setShowadonSelectstation(Boolean showadonSelectstation) {
        this.showadonSelectstation = showadonSelectstation;
    }

    /**
     * Get showadonStreamend
     * @return showadonStreamend
     **/
    @JsonProperty("showadon_streamend")
    @ApiModelProperty(value = "")
    public Boolean getShowadonStreamend() {
        return showadonStreamend;
    }

    public void setShowadonStreamend(Boolean showadonStreamend) {
        this.showadonStreamend = showadonStreamend;
    }

    /**
     * Get keywords
     * @return keywords
     **/
    @JsonProperty("keywords")
    @ApiModelProperty(value = "")
    public List<String> getKeywords() {
        // Returns the stored list itself, so a caller's changes to it alter this config and its
        // equals and hashCode results.
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * Get gender
     * @return gender
     **/
    @JsonProperty("gender")
    @ApiModelProperty(value = "")
    public GenderEnum getGender() {
        return gender;
    }

    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }

    /**
     * Get location
     * @return location
     **/
    @JsonProperty("location")
    @ApiModelProperty(value = "")
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }


    /**
     * Back side of the "adConfigStation" link: Jackson omits it when writing and sets it from the
     * station's matching managed reference when reading. equals, hashCode and toString ignore it,
     * so comparing or printing a config never touches the station.
     */
    @JsonBackReference("adConfigStation")
    private Station adConfigStation;

    public Station getAdConfigStation() {
        return adConfigStation;
    }

    public void setAdConfigStation(Station station) {
        this.adConfigStation = station;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals an AdConfig
        // even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdConfig adConfig = (AdConfig) o;
        // Compares field by field through the static null-tolerant helper below, stopping at the
        // first mismatch.
        return equals(this.admob, adConfig.admob) &&
                equals(this.interstitialAdmob, adConfig.interstitialAdmob) &&
                equals(this.nativeSmallAdmob, adConfig.nativeSmallAdmob) &&
                equals(this.nativeMediumAdmob, adConfig.nativeMediumAdmob) &&
                equals(this.nativeLargeAdmob, adConfig.nativeLargeAdmob) &&
                equals(this.interstitialFreeSeconds, adConfig.interstitialFreeSeconds) &&
                equals(this.interstitialRate, adConfig.interstitialRate) &&
                equals(this.showadonPause, adConfig.showadonPause) &&
                equals(this.showadonPlay, adConfig.showadonPlay) &&
                equals(this.showadonSelectstation, adConfig.showadonSelectstation) &&
                equals(this.showadonStreamend, adConfig.showadonStreamend) &&
                equals(this.keywords, adConfig.keywords) &&
                equals(this.gender, adConfig.gender) &&
                equals(this.location, adConfig.location);
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, so equal configs hash alike. For example,
        // with hashes 5 then null, the value goes from 1 to 31*1+5=36, then to 31*36+0=1116; int
        // overflow wraps silently.
        Object[] attrs = {admob, interstitialAdmob, nativeSmallAdmob, nativeMediumAdmob, nativeLargeAdmob, interstitialFreeSeconds, interstitialRate, showadonPause, showadonPlay, showadonSelectstation, showadonStreamend, keywords, gender, location};
        int hashCode = 1;
        for (Object attr : attrs) {
            hashCode = 31 * hashCode + (attr == null ? 0 : attr.hashCode());
        }
        return hashCode;
    }


    @Override
    public String toString() {

        // Builds a multi-line dump with one "name: value" line per field; nested values are
        // indented through toIndentedString.
        StringBuilder sb = new StringBuilder();
        sb.append("class AdConfig {\n");

        sb.append("    admob: ").append(toIndentedString(admob)).append("\n");
        sb.append("    interstitialAdmob: ").append(toIndentedString(interstitialAdmob)).append("\n");
        sb.append("    nativeSmallAdmob: ").append(toIndentedString(nativeSmallAdmob)).append("\n");
        sb.append("    nativeMediumAdmob: ").append(toIndentedString(nativeMediumAdmob)).append("\n");
        sb.append("    nativeLargeAdmob: ").append(toIndentedString(nativeLargeAdmob)).append("\n");
        sb.append("    interstitialFreeSeconds: ").append(toIndentedString(interstitialFreeSeconds)).append("\n");
        sb.append("    interstitialRate: ").append(toIndentedString(interstitialRate)).append("\n");
        sb.append("    showadonPause: ").append(toIndentedString(showadonPause)).append("\n");
        sb.append("    showadonPlay: ").append(toIndentedString(showadonPlay)).append("\n");
        sb.append("    showadonSelectstation: ").append(toIndentedString(showadonSelectstation)).append("\n");
        sb.append("    showadonStreamend: ").append(toIndentedString(showadonStreamend)).append("\n");
        sb.append("    keywords: ").append(toIndentedString(keywords)).append("\n");
        sb.append("    gender: ").append(toIndentedString(gender)).append("\n");
        sb.append("    location: ").append(toIndentedString(location)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Pads every line after the first by four spaces, so "x {\n  a: 1\n}" becomes "x {\n
        // a: 1\n    }" and lines up under the parent's field line.
        return o.toString().replace("\n", "\n    ");
    }


    /**
     * Returns true when both arguments are the same reference or both are null, false when only o1
     * is null, and otherwise the result of o1.equals(o2). Its two parameters keep it apart from
     * the instance equals(Object).
     */
    public static boolean equals(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }
}
