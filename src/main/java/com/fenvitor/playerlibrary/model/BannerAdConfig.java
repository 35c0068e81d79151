/*
 * Maps each type name Jackson reads to the banner config subclass it builds; every name is the
 * class's simple name. MopubNativeConfig is listed with the banners. A new subclass needs its own
 * entry here to be chosen by name.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.io.Serializable;

@JsonSubTypes({
        @JsonSubTypes.Type(name = "AdmobBannerConfig", value = AdmobBannerConfig.class),
        @JsonSubTypes.Type(name = "DFPBannerConfig", value = DFPBannerConfig.class),
        @JsonSubTypes.Type(name = "FacebookBannerConfig", value = FacebookBannerConfig.class),
        @JsonSubTypes.Type(name = "MopubBannerConfig", value = MopubBannerConfig.class),
        @JsonSubTypes.Type(name = "PrebidBannerConfig", value = PrebidBannerConfig.class),
        @JsonSubTypes.Type(name = "AerServBannerConfig", value = AerServBannerConfig.class),
        @JsonSubTypes.Type(name = "MopubNativeConfig", value = MopubNativeConfig.class),
})
public class BannerAdConfig extends LayoutAdConfig implements Serializable {
}
