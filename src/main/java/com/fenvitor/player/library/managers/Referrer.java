/*
 * Holds an install referrer string and parses its ampersand-separated key=value pairs. Share links
 * for a station or a stream are reduced to a short label plus the station and stream ids.
 */
package com.fenvitor.player.library.managers;

import java.util.HashMap;
import java.util.Map;

public class Referrer {

    private String value;
    private String stationId;
    private String streamId;

    /**
     * The value must be non-null, since split is called on it. A key without "=" maps to "", and
     * when a key repeats the last value wins. A pair like "a=b=c" keeps only "b".
     */
    public void setValue(String value) {
        this.value = value;

        String[] values = value.split("&");
        Map<String, String> params = new HashMap<>();
        for (String keyValue : values) {
            String[] data = keyValue.split("=");
            String key = data[0];
            String keyValueData = "";
            if (data.length > 1)
                keyValueData = data[1];
            params.put(key, keyValueData);
        }

        // Example: "utm_source=share&utm_medium=station&utm_term=42&utm_content=7" sets stationId
        // "42", streamId "7" and value "share-station". Any other input keeps the raw string as
        // value and leaves both ids null.
        if ("share".equals(params.get("utm_source")) && ("station".equals(params.get("utm_medium")) || "stream".equals(params.get("utm_medium")))) {
            stationId = params.get("utm_term");
            streamId = params.get("utm_content");
            this.value = params.get("utm_source")+"-"+params.get("utm_medium");
        }
    }

    public String getStationId() {
        return stationId;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Referrer(value=" + value
                + ((stationId != null)?(" stationId=" + stationId):"")
                + ((streamId != null)?(" streamId=" + streamId):"")
                + ")";
    }

}
