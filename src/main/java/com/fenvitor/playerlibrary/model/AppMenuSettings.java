/*
 * Holds five text settings for the app menu's header image, header link and colors, mapped to JSON
 * keys that match the field names. A back reference links the settings to their owning Application
 * without Jackson writing that link. Equality, hashing and the printed form cover only the five
 * strings, so identical settings under two applications compare equal.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * AppMenuSettings
 */

public class AppMenuSettings implements Serializable {

    /**
     * All five fields start null. Nothing here checks that the URL fields are well formed or that
     * the color fields parse as colors, so any string passes through as given.
     */
    private String appmenuHeaderImageUrl = null;

    private String appmenuHeaderTargetUrl = null;

    private String appmenuHeaderColor = null;

    private String appmenuBackgroundColor = null;

    private String appmenuFavoriteColor = null;

    /**
     * Get appmenuHeaderImageUrl
     *
     * @return appmenuHeaderImageUrl
     **/
    @JsonProperty("appmenuHeaderImageUrl")
    @ApiModelProperty(value = "")
    public String getAppmenuHeaderImageUrl() {
        return appmenuHeaderImageUrl;
    }

    public void setAppmenuHeaderImageUrl(String appmenuHeaderImageUrl) {
        this.appmenuHeaderImageUrl = appmenuHeaderImageUrl;
    }

    /**
     * Get appmenuHeaderTargetUrl
     *
     * @return appmenuHeaderTargetUrl
     **/
    @JsonProperty("appmenuHeaderTargetUrl")
    @ApiModelProperty(value = "")
    public String getAppmenuHeaderTargetUrl() {
        return appmenuHeaderTargetUrl;
    }

    public void setAppmenuHeaderTargetUrl(String appmenuHeaderTargetUrl) {
        this.appmenuHeaderTargetUrl = appmenuHeaderTargetUrl;
    }

    /**
     * Get appmenuHeaderColor
     *
     * @return appmenuHeaderColor
     **/
    @JsonProperty("appmenuHeaderColor")
    @ApiModelProperty(value = "")
    public String getAppmenuHeaderColor() {
        return appmenuHeaderColor;
    }

    public void setAppmenuHeaderColor(String appmenuHeaderColor) {
        this.appmenuHeaderColor = appmenuHeaderColor;
    }

    /**
     * Get appmenuBackgroundColor
     *
     * @return appmenuBackgroundColor
     **/
    @JsonProperty("appmenuBackgroundColor")
    @ApiModelProperty(value = "")
    public String getAppmenuBackgroundColor() {
        return appmenuBackgroundColor;
    }

    public void setAppmenuBackgroundColor(String appmenuBackgroundColor) {
        this.appmenuBackgroundColor = appmenuBackgroundColor;
    }

    /**
     * Get appmenuFavoriteColor
     *
     * @return appmenuFavoriteColor
     **/
    @JsonProperty("appmenuFavoriteColor")
    @ApiModelProperty(value = "")
    public String getAppmenuFavoriteColor() {
        return appmenuFavoriteColor;
    }

    public void setAppmenuFavoriteColor(String appmenuFavoriteColor) {
        this.appmenuFavoriteColor = appmenuFavoriteColor;
    }


    /**
     * Back side of the "appMenuSettingsApplication" link: Jackson omits it when serializing and
     * sets it from the application's matching managed reference when deserializing. Leaving it out
     * of equals, hashCode and toString means comparing or printing these settings never reaches
     * the application.
     */
    @JsonBackReference("appMenuSettingsApplication")
    private Application appMenuSettingsApplication;

    public Application getAppMenuSettingsApplication() {
        return appMenuSettingsApplication;
    }

    public void setAppMenuSettingsApplication(Application application) {
        this.appMenuSettingsApplication = application;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact runtime class match, so a subclass instance is never equal even when
        // all five strings match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppMenuSettings appMenuSettings = (AppMenuSettings) o;
        // Strings compare by exact content, case included, so header colors "#FFF" and "#fff" make
        // two settings unequal.
        return equals(this.appmenuHeaderImageUrl, appMenuSettings.appmenuHeaderImageUrl) &&
                equals(this.appmenuHeaderTargetUrl, appMenuSettings.appmenuHeaderTargetUrl) &&
                equals(this.appmenuHeaderColor, appMenuSettings.appmenuHeaderColor) &&
                equals(this.appmenuBackgroundColor, appMenuSettings.appmenuBackgroundColor) &&
                equals(this.appmenuFavoriteColor, appMenuSettings.appmenuFavoriteColor);
    }

    @Override
    public int hashCode() {
        // Folds the five strings left to right. For example, with only appmenuHeaderColor set to a
        // string whose hash is h, the result is 961 * (29791 + h), wrapping on int overflow.
        Object[] attrs = {appmenuHeaderImageUrl, appmenuHeaderTargetUrl, appmenuHeaderColor, appmenuBackgroundColor, appmenuFavoriteColor};
        int hashCode = 1;
        for (Object attr : attrs) {
            hashCode = 31 * hashCode + (attr == null ? 0 : attr.hashCode());
        }
        return hashCode;
    }


    @Override
    public String toString() {

        // Builds a brace-wrapped dump with one "name: value" line per field, printing null fields
        // as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("class AppMenuSettings {\n");

        sb.append("    appmenuHeaderImageUrl: ").append(toIndentedString(appmenuHeaderImageUrl)).append("\n");
        sb.append("    appmenuHeaderTargetUrl: ").append(toIndentedString(appmenuHeaderTargetUrl)).append("\n");
        sb.append("    appmenuHeaderColor: ").append(toIndentedString(appmenuHeaderColor)).append("\n");
        sb.append("    appmenuBackgroundColor: ").append(toIndentedString(appmenuBackgroundColor)).append("\n");
        sb.append("    appmenuFavoriteColor: ").append(toIndentedString(appmenuFavoriteColor)).append("\n");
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
        // Adds four spaces after each newline, so a multi-line value stays indented inside the
        // enclosing block.
        return o.toString().replace("\n", "\n    ");
    }


    /**
     * Returns true for the same reference or two nulls, false when only o1 is null, otherwise
     * defers to o1.equals(o2).
     */
    public static boolean equals(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }
}
