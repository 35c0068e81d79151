/*
 * Banner ad config subtype, named in BannerAdConfig's list, declaring no members.
 */
package com.fenvitor.playerlibrary.model;

import java.io.Serializable;

public class AdmobBannerConfig extends BannerAdConfig implements Serializable {
}
