/*
 * Lists the config class simple names that the rewarded builder maps to rewarded views.
 */
package com.fenvitor.player.library.managers.ads;

enum AdvertisingRewardedConfigEnum {
    AdmobRewardedConfig,
    FacebookRewardedConfig,
    AerServRewardedConfig
}
