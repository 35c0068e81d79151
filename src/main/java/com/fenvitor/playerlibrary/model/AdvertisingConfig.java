/*
 * Defines the shared base of advertising settings, which Jackson reads polymorphically: the JSON
 * "type" property picks TriggeredAdConfig or LayoutAdConfig by name. The class carries the common
 * keyword list, identifiers, ad unit and disable switch, each mapped to a JSON key of the same
 * name. A back reference ties each instance to its owning StationAdConfig without serializing that
 * link. equals, hashCode and toString use only the six shared fields.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * AdvertisingConfig
 */

@JsonSubTypes({
        // These names are the values expected in "type". With visible set to true, Jackson also
        // passes the "type" value on to the chosen class's deserializer instead of consuming it.
        @JsonSubTypes.Type(name = "TriggeredAdConfig", value = TriggeredAdConfig.class),
        @JsonSubTypes.Type(name = "LayoutAdConfig", value = LayoutAdConfig.class),
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME, visible = true)
public class AdvertisingConfig implements Serializable {

    // Starts empty rather than null, though setKeywords or incoming JSON can replace it with null;
    // getKeywords returns this same list, not a copy.
    private List<String> keywords = new ArrayList<String>();

    private String id = null;

    private String adUnit = null;

    private String accountUid = null;

    private String configUid = null;

    // The only field with a non-null default, so an instance built in code, or read from JSON that
    // lacks disableAds, reports false. An explicit JSON null still sets it to null.
    private Boolean disableAds = false;

    /**
     * Get keywords
     * @return keywords
     **/
    @JsonProperty("keywords")
    @ApiModelProperty(value = "")
    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * Get id
     * @return id
     **/
    @JsonProperty("id")
    @ApiModelProperty(value = "")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * adUnit
     * @return adUnit
     **/
    @JsonProperty("adUnit")
    @ApiModelProperty(value = "")
    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * Get accountUid
     * @return accountUid
     **/
    @JsonProperty("accountUid")
    @ApiModelProperty(value = "")
    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    /**
     * Get configUid
     * @return configUid
     **/
    @JsonProperty("configUid")
    @ApiModelProperty(value = "")
    public String getConfigUid() {
        return configUid;
    }


    public void setConfigUid(String configUid) {
        this.configUid = configUid;
    }

    /**
     * Get disableAds
     * @return disableAds
     **/
    @JsonProperty("disableAds")
    @ApiModelProperty(value = "")
    public Boolean getDisableAds() {
        return disableAds;
    }

    public void setDisableAds(Boolean disableAds) {
        this.disableAds = disableAds;
    }

    // Back side of the "advertisingConfigStationAdConfig" link: Jackson skips it when writing and
    // fills it from the parent's matching managed reference when reading. The equality, hashing
    // and text methods ignore it.
    @JsonBackReference("advertisingConfigStationAdConfig")
    private StationAdConfig advertisingConfigStationAdConfig;

    public StationAdConfig getAdvertisingConfigStationAdConfig() {
        return advertisingConfigStationAdConfig;
    }

    public void setAdvertisingConfigStationAdConfig(StationAdConfig advertisingConfigStationAdConfig) {
        this.advertisingConfigStationAdConfig = advertisingConfigStationAdConfig;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a TriggeredAdConfig never equals a LayoutAdConfig or a
        // plain AdvertisingConfig with the same six shared values; fields that exist only in a
        // subclass are not compared here.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdvertisingConfig AdvertisingConfig = (AdvertisingConfig) o;
        return equals(this.keywords, AdvertisingConfig.keywords) &&
                equals(this.id, AdvertisingConfig.id) &&
                equals(this.adUnit, AdvertisingConfig.adUnit) &&
                equals(this.accountUid, AdvertisingConfig.accountUid) &&
                equals(this.configUid, AdvertisingConfig.configUid) &&
                equals(this.disableAds, AdvertisingConfig.disableAds);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares. For example, if all six were null, the
        // loop would multiply by 31 six times and return 887503681.
        Object[] attrs = {keywords, id, adUnit, accountUid, configUid, disableAds};
        int hashCode = 1;
        for (Object attr : attrs) {
            hashCode = 31 * hashCode + (attr == null ? 0 : attr.hashCode());
        }
        return hashCode;
    }


    @Override
    public String toString() {

        // Prints one "name: value" line per shared field; subclass fields do not appear unless a
        // subclass adds them.
        StringBuilder sb = new StringBuilder();
        sb.append("class AdvertisingConfig {\n");

        sb.append("    keywords: ").append(toIndentedString(keywords)).append("\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    adUnit: ").append(toIndentedString(adUnit)).append("\n");
        sb.append("    accountUid: ").append(toIndentedString(accountUid)).append("\n");
        sb.append("    configUid: ").append(toIndentedString(configUid)).append("\n");
        sb.append("    disableAds: ").append(toIndentedString(disableAds)).append("\n");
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
        // Indents each line of a multi-line value by four spaces, so a nested block lines up under
        // its field name.
        return o.toString().replace("\n", "\n    ");
    }


    // Gives null-safe equality: true for the same reference or two nulls, false when only o1 is
    // null, otherwise o1.equals(o2).
    public static boolean equals(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }
}
