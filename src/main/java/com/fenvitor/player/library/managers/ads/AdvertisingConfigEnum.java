/*
 * Lists the config class simple names that the banner builder maps to banner views.
 */
package com.fenvitor.player.library.managers.ads;

enum AdvertisingConfigEnum {
    AdmobBannerConfig,
    FacebookBannerConfig,
    MopubBannerConfig,
    DFPBannerConfig,
    PrebidBannerConfig,
    AerServBannerConfig
}
