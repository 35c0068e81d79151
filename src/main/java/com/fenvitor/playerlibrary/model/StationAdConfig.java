/*
 * Groups AdvertisingConfig entries by scope: one list for the whole station, a single entry per
 * view key, lists keyed by channel and by stream, and the dfpKeyTags string-to-string map. Every
 * collection starts empty rather than null, is exposed to Jackson through its annotated getter,
 * and can be replaced whole by its setter. equals, hashCode and toString cover all five fields in
 * one fixed order, comparing through the null-safe static equals helper.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationAdConfig implements Serializable {
    /**
     * The getters return these collections themselves, not copies, so a caller that adds entries
     * changes this object and its hashCode.
     */
    private List<AdvertisingConfig> stationAds = new ArrayList<AdvertisingConfig>();
    /**
     * Unlike channelAds and streamAds, each key here maps to a single config rather than a list.
     */
    private Map<String, AdvertisingConfig> viewAds = new HashMap<String, AdvertisingConfig>();
    private Map<String, List<AdvertisingConfig>> channelAds = new HashMap<String, List<AdvertisingConfig>>();
    private Map<String, List<AdvertisingConfig>> streamAds = new HashMap<String, List<AdvertisingConfig>>();
    private Map<String, String> dfpKeyTags = new HashMap<String, String>();

    @JsonProperty("stationAds")
    @ApiModelProperty(value = "")
    public List<AdvertisingConfig> getStationAds() {
        return stationAds;
    }

    public void setStationAds(List<AdvertisingConfig> stationAds) {
        this.stationAds = stationAds;
    }

    @JsonProperty("viewAds")
    @ApiModelProperty(value = "")
    public Map<String, AdvertisingConfig> getViewAds() {
        return viewAds;
    }

    public void setViewAds(Map<String, AdvertisingConfig> viewAds) {
        this.viewAds = viewAds;
    }

    @JsonProperty("channelAds")
    @ApiModelProperty(value = "")
    public Map<String, List<AdvertisingConfig>> getChannelAds() {
        return channelAds;
    }

    public void setChannelAds(Map<String, List<AdvertisingConfig>> channelAds) {
        this.channelAds = channelAds;
    }

    @JsonProperty("streamAds")
    @ApiModelProperty(value = "")
    public Map<String, List<AdvertisingConfig>> getStreamAds() {
        return streamAds;
    }

    public void setStreamAds(Map<String, List<AdvertisingConfig>> streamAds) {
        this.streamAds = streamAds;
    }

    @JsonProperty("dfpKeyTags")
    @ApiModelProperty(value = "")
    public Map<String, String> getDfpKeyTags() {
        return dfpKeyTags;
    }

    public void setDfpKeyTags(Map<String, String> dfpKeyTags) {
        this.dfpKeyTags = dfpKeyTags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check means a subclass instance is never equal to a plain
        // StationAdConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StationAdConfig stationAdConfig = (StationAdConfig) o;
        // List and map equality compares contents, so configs built separately with the same
        // entries are equal; a field set to null matches only another null.
        return equals(this.stationAds, stationAdConfig.stationAds) &&
                equals(this.viewAds, stationAdConfig.viewAds) &&
                equals(this.channelAds, stationAdConfig.channelAds) &&
                equals(this.streamAds, stationAdConfig.streamAds) &&
                equals(this.dfpKeyTags, stationAdConfig.dfpKeyTags);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.stationAds, this.viewAds, this.channelAds, this.streamAds, this.dfpKeyTags};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // For a fresh instance every field is an empty collection. An empty list hashes to 1
            // and an empty map to 0, so the result runs 31+1 = 32, then 992, 30752, 953312, and
            // finally 29552672.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class StationAdConfig {\n");

        // Each collection prints through its own toString; toIndentedString only shifts the extra
        // lines that a contained config prints.
        sb.append("    stationAds: ").append(toIndentedString(this.stationAds)).append("\n");
        sb.append("    viewAds: ").append(toIndentedString(this.viewAds)).append("\n");
        sb.append("    channelAds: ").append(toIndentedString(this.channelAds)).append("\n");
        sb.append("    streamAds: ").append(toIndentedString(this.streamAds)).append("\n");
        sb.append("    dfpKeyTags: ").append(toIndentedString(this.dfpKeyTags)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A field set to null through its setter prints as null rather than throwing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe comparison for the instance equals: true for the same reference or two nulls,
     * false when only one side is null, otherwise o1.equals(o2).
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
