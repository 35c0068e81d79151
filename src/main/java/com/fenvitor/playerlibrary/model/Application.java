/*
 * Carries the application-wide settings exchanged as JSON. Jackson binds each property through the
 * @JsonProperty getters and their matching setters, and StationSelectorEnum converts the station
 * selector to and from its display string. The nested child objects are held as managed
 * references, so Jackson writes them out normally and pairs each with the back reference of the
 * same name in the child type. equals, hashCode and toString walk every field in the same order,
 * using the null-safe static equals helper and toIndentedString. A new field must be added to all
 * three so that equal objects keep equal hashes.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Application implements Serializable  {
    private String name = null;
    private String defaultStationId = null;
    private String analytics = null;
    private String admob = null;
    private String interstitalAdmob = null;
    /**
     * Boxed fields such as this Long stay null when the JSON leaves the property out, so readers
     * must check for null before unboxing.
     */
    private Long interstitalFreeSeconds = null;
    private String latestVersion = null;
    private String appStoreUrl = null;
    private String playStoreUrl = null;
    private String premiumPackageId = null;
    @JsonManagedReference("imagesApplication")
    private Images images = null;
    /**
     * Starts false, so a missing property reads as false. An explicit JSON null or
     * setAutoplay(null) still stores null, so callers that unbox must guard against it.
     */
    private Boolean autoplay = false;
    private Boolean payfoneAuthRequired = false;

    /**
     * The selector type used to show the stations.
     */
    public enum StationSelectorEnum {

        LEFTMENU("LeftMenu"),

        TOPMENU("TopMenu"),

        DIRECTORY("Directory");


        /**
         * The exact string used in JSON for this constant: toString returns it and fromValue
         * matches against it.
         */
        private String value;

        StationSelectorEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Jackson calls this when reading the property. It compares text with each string exactly,
         * so a case mismatch such as "leftmenu", an unknown string or null yields null instead of
         * an exception, and stationSelector is left unset.
         */
        @JsonCreator
        public static StationSelectorEnum fromValue(String text) {
            for (StationSelectorEnum b : StationSelectorEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }
    /**
     * Null until set, and also null when the JSON value has no matching constant in fromValue.
     */
    private StationSelectorEnum stationSelector = null;
    /**
     * Starts as an empty list, so a missing property gives no elements rather than null.
     * setLocalizations can still store null.
     */
    @JsonManagedReference("localizationApplication")
    private List<Localization> localizations = new ArrayList<Localization>();
    @JsonManagedReference("stationApplication")
    private List<Station> stations = new ArrayList<Station>();
    @JsonManagedReference("appMenuSettingsApplication")
    private AppMenuSettings appMenu = null;
    private Integer interstitialOnPlayDelay = null;
    @JsonManagedReference("sMSAuthConfigApplication")
    private SMSAuthConfig smsAuth = null;
    private String buyTimePackageId = null;
    private String aerservAppId = null;
    private String admobAppId = null;
    private Boolean gdprCountry = false;
    private Boolean gdprUserConsent = false;
    private Boolean pixalateEnabled = false;
    private Integer adLogLevel = null;

    /**
     * The display name of the application
     * @return name
     **/
    @JsonProperty("name")
    @ApiModelProperty(value = "The display name of the application")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("defaultStationId")
    @ApiModelProperty(value = "")
    public String getDefaultStationId() {
        return defaultStationId;
    }

    public void setDefaultStationId(String defaultStationId) {
        this.defaultStationId = defaultStationId;
    }

    @JsonProperty("analytics")
    @ApiModelProperty(value = "")
    public String getAnalytics() {
        return analytics;
    }

    public void setAnalytics(String analytics) {
        this.analytics = analytics;
    }

    @JsonProperty("admob")
    @ApiModelProperty(value = "")
    public String getAdmob() {
        return admob;
    }

    public void setAdmob(String admob) {
        this.admob = admob;
    }

    @JsonProperty("interstitalAdmob")
    @ApiModelProperty(value = "")
    public String getInterstitalAdmob() {
        return interstitalAdmob;
    }

    public void setInterstitalAdmob(String interstitalAdmob) {
        this.interstitalAdmob = interstitalAdmob;
    }

    /**
     * The interstitial ad should not appear in this time interval
     * @return interstitalFreeSeconds
     **/
    @JsonProperty("interstitalFreeSeconds")
    @ApiModelProperty(value = "The interstitial ad should not appear in this time interval")
    public Long getInterstitalFreeSeconds() {
        return interstitalFreeSeconds;
    }

    public void setInterstitalFreeSeconds(Long interstitalFreeSeconds) {
        this.interstitalFreeSeconds = interstitalFreeSeconds;
    }

    @JsonProperty("latestVersion")
    @ApiModelProperty(value = "")
    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    @JsonProperty("appStoreUrl")
    @ApiModelProperty(value = "")
    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    @JsonProperty("playStoreUrl")
    @ApiModelProperty(value = "")
    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        this.playStoreUrl = playStoreUrl;
    }

    @JsonProperty("premiumPackageId")
    @ApiModelProperty(value = "")
    public String getPremiumPackageId() {
        return premiumPackageId;
    }

    public void setPremiumPackageId(String premiumPackageId) {
        this.premiumPackageId = premiumPackageId;
    }

    @JsonProperty("images")
    @ApiModelProperty(value = "")
    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    @JsonProperty("autoplay")
    @ApiModelProperty(value = "")
    public Boolean getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(Boolean autoplay) {
        this.autoplay = autoplay;
    }

    @JsonProperty("payfoneAuthRequired")
    @ApiModelProperty(value = "")
    public Boolean getPayfoneAuthRequired() {
        return payfoneAuthRequired;
    }

    public void setPayfoneAuthRequired(Boolean payfoneAuthRequired) {
        this.payfoneAuthRequired = payfoneAuthRequired;
    }

    @JsonProperty("stationSelector")
    @ApiModelProperty(value = "")
    public StationSelectorEnum getStationSelector() {
        return stationSelector;
    }

    public void setStationSelector(StationSelectorEnum stationSelector) {
        this.stationSelector = stationSelector;
    }

    @JsonProperty("localizations")
    @ApiModelProperty(value = "")
    public List<Localization> getLocalizations() {
        return localizations;
    }

    /**
     * Keeps the caller's list as given, null included, so later changes the caller makes to that
     * list show up here.
     */
    public void setLocalizations(List<Localization> localizations) {
        this.localizations = localizations;
    }

    @JsonProperty("stations")
    @ApiModelProperty(value = "")
    public List<Station> getStations() {
        return stations;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    @JsonProperty("appMenu")
    @ApiModelProperty(value = "")
    public AppMenuSettings getAppMenu() {
        return appMenu;
    }

    public void setAppMenu(AppMenuSettings appMenu) {
        this.appMenu = appMenu;
    }

    @JsonProperty("interstitialOnPlayDelay")
    @ApiModelProperty(value = "")
    public Integer getInterstitialOnPlayDelay() {
        return interstitialOnPlayDelay;
    }

    public void setInterstitialOnPlayDelay(Integer interstitialOnPlayDelay) {
        this.interstitialOnPlayDelay = interstitialOnPlayDelay;
    }

    @JsonProperty("smsAuth")
    @ApiModelProperty(value = "")
    public SMSAuthConfig getSmsAuth() {
        return smsAuth;
    }

    public void setSmsAuth(SMSAuthConfig smsAuth) {
        this.smsAuth = smsAuth;
    }

    @JsonProperty("buyTimePackageId")
    @ApiModelProperty(value = "")
    public String getBuyTimePackageId() {
        return buyTimePackageId;
    }

    public void setBuyTimePackageId(String buyTimePackageId) {
        this.buyTimePackageId = buyTimePackageId;
    }

    @JsonProperty("aerservAppId")
    @ApiModelProperty(value = "")
    public String getAerservAppId() {
        return aerservAppId;
    }

    public void setAerservAppId(String aerservAppId) {
        this.aerservAppId = aerservAppId;
    }

    @JsonProperty("admobAppId")
    @ApiModelProperty(value = "")
    public String getAdmobAppId() {
        return admobAppId;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    @JsonProperty("gdprCountry")
    @ApiModelProperty(value = "")
    public Boolean getGdprCountry() {
        return gdprCountry;
    }

    public void setGdprCountry(Boolean gdprCountry) {
        this.gdprCountry = gdprCountry;
    }

    @JsonProperty("gdprUserConsent")
    @ApiModelProperty(value = "")
    public Boolean getGdprUserConsent() {
        return gdprUserConsent;
    }

    public void setGdprUserConsent(Boolean gdprUserConsent) {
        this.gdprUserConsent = gdprUserConsent;
    }

    @JsonProperty("pixalateEnabled")
    @ApiModelProperty(value = "")
    public Boolean getPixalateEnabled() {
        return pixalateEnabled;
    }

    public void setPixalateEnabled(Boolean pixalateEnabled) {
        this.pixalateEnabled = pixalateEnabled;
    }

    @JsonProperty("adLogLevel")
    @ApiModelProperty(value = "")
    public Integer getAdLogLevel() {
        return adLogLevel;
    }

    public void setAdLogLevel(Integer adLogLevel) {
        this.adLogLevel = adLogLevel;
    }


    /**
     * Two applications are equal only when every field matches, with lists compared element by
     * element in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals an Application, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Application application = (Application) o;
        // These two-argument calls resolve to the static helper below, not to this method. The &&
        // chain stops at the first field that differs.
        return equals(this.name, application.name) &&
                equals(this.defaultStationId, application.defaultStationId) &&
                equals(this.analytics, application.analytics) &&
                equals(this.admob, application.admob) &&
                equals(this.interstitalAdmob, application.interstitalAdmob) &&
                equals(this.interstitalFreeSeconds, application.interstitalFreeSeconds) &&
                equals(this.latestVersion, application.latestVersion) &&
                equals(this.appStoreUrl, application.appStoreUrl) &&
                equals(this.playStoreUrl, application.playStoreUrl) &&
                equals(this.premiumPackageId, application.premiumPackageId) &&
                equals(this.images, application.images) &&
                equals(this.autoplay, application.autoplay) &&
                equals(this.payfoneAuthRequired, application.payfoneAuthRequired) &&
                equals(this.stationSelector, application.stationSelector) &&
                equals(this.localizations, application.localizations) &&
                equals(this.stations, application.stations) &&
                equals(this.appMenu, application.appMenu) &&
                equals(this.interstitialOnPlayDelay, application.interstitialOnPlayDelay) &&
                equals(this.smsAuth, application.smsAuth) &&
                equals(this.buyTimePackageId, application.buyTimePackageId) &&
                equals(this.aerservAppId, application.aerservAppId) &&
                equals(this.admobAppId, application.admobAppId) &&
                equals(this.gdprCountry, application.gdprCountry) &&
                equals(this.gdprUserConsent, application.gdprUserConsent) &&
                equals(this.pixalateEnabled, application.pixalateEnabled) &&
                equals(this.adLogLevel, application.adLogLevel);
    }

    /**
     * Folds the fields in the same order as equals, starting from 1 and multiplying by 31 at each
     * step, so objects that are equal under equals get the same hash.
     */
    @Override
    public int hashCode() {
        int result = 1;
        // Order matters here: swapping two entries changes the hash, so keep this array aligned
        // with equals and toString.
        Object[] fields = new Object[]{this.name, this.defaultStationId, this.analytics, this.admob, this.interstitalAdmob, this.interstitalFreeSeconds, this.latestVersion, this.appStoreUrl, this.playStoreUrl, this.premiumPackageId, this.images, this.autoplay, this.payfoneAuthRequired, this.stationSelector, this.localizations, this.stations, this.appMenu, this.interstitialOnPlayDelay, this.smsAuth, this.buyTimePackageId, this.aerservAppId, this.admobAppId, this.gdprCountry, this.gdprUserConsent, this.pixalateEnabled, this.adLogLevel};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // A null field adds 0, and int overflow wraps silently, so the result may be negative.
            // Example of the first two steps with name "A" (hash 65) and defaultStationId null:
            // 31*1+65 = 96, then 31*96+0 = 2976.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    /**
     * Builds multi-line debugging text with one labelled line per field, and each nested object is
     * indented one level by toIndentedString.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class Application {\n");

        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
        sb.append("    defaultStationId: ").append(toIndentedString(this.defaultStationId)).append("\n");
        sb.append("    analytics: ").append(toIndentedString(this.analytics)).append("\n");
        sb.append("    admob: ").append(toIndentedString(this.admob)).append("\n");
        sb.append("    interstitalAdmob: ").append(toIndentedString(this.interstitalAdmob)).append("\n");
        sb.append("    interstitalFreeSeconds: ").append(toIndentedString(this.interstitalFreeSeconds)).append("\n");
        sb.append("    latestVersion: ").append(toIndentedString(this.latestVersion)).append("\n");
        sb.append("    appStoreUrl: ").append(toIndentedString(this.appStoreUrl)).append("\n");
        sb.append("    playStoreUrl: ").append(toIndentedString(this.playStoreUrl)).append("\n");
        sb.append("    premiumPackageId: ").append(toIndentedString(this.premiumPackageId)).append("\n");
        sb.append("    images: ").append(toIndentedString(this.images)).append("\n");
        sb.append("    autoplay: ").append(toIndentedString(this.autoplay)).append("\n");
        sb.append("    payfoneAuthRequired: ").append(toIndentedString(this.payfoneAuthRequired)).append("\n");
        sb.append("    stationSelector: ").append(toIndentedString(this.stationSelector)).append("\n");
        sb.append("    localizations: ").append(toIndentedString(this.localizations)).append("\n");
        sb.append("    stations: ").append(toIndentedString(this.stations)).append("\n");
        sb.append("    appMenu: ").append(toIndentedString(this.appMenu)).append("\n");
        sb.append("    interstitialOnPlayDelay: ").append(toIndentedString(this.interstitialOnPlayDelay)).append("\n");
        sb.append("    smsAuth: ").append(toIndentedString(this.smsAuth)).append("\n");
        sb.append("    buyTimePackageId: ").append(toIndentedString(this.buyTimePackageId)).append("\n");
        sb.append("    aerservAppId: ").append(toIndentedString(this.aerservAppId)).append("\n");
        sb.append("    admobAppId: ").append(toIndentedString(this.admobAppId)).append("\n");
        sb.append("    gdprCountry: ").append(toIndentedString(this.gdprCountry)).append("\n");
        sb.append("    gdprUserConsent: ").append(toIndentedString(this.gdprUserConsent)).append("\n");
        sb.append("    pixalateEnabled: ").append(toIndentedString(this.pixalateEnabled)).append("\n");
        sb.append("    adLogLevel: ").append(toIndentedString(this.adLogLevel)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null instead of causing a NullPointerException.
        if (o == null) {
            return "null";
        }
        // Each newline in the nested text gains four spaces. A child rendered as "class X {\n
        // a: 1\n}" therefore appears as "class X {\n        a: 1\n    }" under its parent's label.
        return o.toString().replace("\n", "\n    ");
    }
    /**
     * Null-safe comparison used by equals. The same reference or two nulls count as equal, exactly
     * one null counts as unequal, and otherwise o1.equals decides. Because it takes two arguments,
     * the instance equals can call it without calling itself.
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
