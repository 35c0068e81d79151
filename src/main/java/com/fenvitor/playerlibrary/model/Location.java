/*
 * Holds a back link to its owning AdConfig. @JsonBackReference makes Jackson leave it out when
 * writing and set it on reading from the managed reference named "locationAdConfig".
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.io.Serializable;

public class Location implements Serializable {
    @JsonBackReference("locationAdConfig")
    private AdConfig locationAdConfig;

    public AdConfig getLocationAdConfig() {
        return locationAdConfig;
    }

    public void setLocationAdConfig(AdConfig locationAdConfig) {
        this.locationAdConfig = locationAdConfig;
    }
}
