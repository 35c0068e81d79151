/*
 * Holds one user profile as a mutable bean, with each field reachable only through a getter and
 * setter pair. The getters carry Jackson names that match the field names, except the field
 * _protected, which appears as "protected". Setters store their argument as given, null included,
 * and nothing is validated, derived or kept consistent across fields. equals and hashCode walk the
 * same full field list, so two instances match only when every field does. toString prints each
 * field on its own line and passes values through toIndentedString, so nested multi-line values
 * stay indented under their label.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The field order below is the order that equals, hashCode and toString repeat by hand. A new
 * field needs a getter/setter pair and an entry in all three methods. Without those entries it is
 * ignored by equality, left out of the hash and missing from the printed form, with no compile
 * error to point it out.
 */
public class User {
    /**
     * timeZone starts as null, like every String, Integer, Long, Date and nested-object field in
     * this class. "Not provided" is therefore represented by null until a setter, or Jackson
     * deserialization through the setters, fills the value in.
     */
    private String timeZone = null;
    private Status status = null;
    private String description = null;
    private Date createdAt = null;
    /**
     * Every Boolean flag starts as false rather than null, so a new instance reports false for
     * flags it was never told about. Jackson only calls setters for keys present in the input, so
     * a payload without this key leaves false in place. An explicit JSON null passes null to the
     * setter and replaces the default.
     */
    private Boolean defaultProfileImage = false;
    /**
     * The counts are boxed Integers, so null (never set) stays distinct from a real count of 0.
     * Callers that unbox into an int must first handle null.
     */
    private Integer followersCount = null;
    private String profileBackgroundColor = null;
    private String profileTextColor = null;
    private String profileLinkColor = null;
    private String profileSidebarFillColor = null;
    private String profileSidebarBorderColor = null;
    private Boolean profileUseBackgroundImage = false;
    private Boolean showAllInlineMedia = false;
    private Integer friendsCount = null;
    private Integer favouritesCount = null;
    /**
     * Boxed so that an absent offset (null) can be told apart from an offset of zero.
     */
    private Integer utcOffset = null;
    private String profileBackgroundImageURL = null;
    /**
     * This field and its JSON key spell "Url" in mixed case, while the neighbouring fields use
     * "URL". Because the key follows the annotation exactly, payloads must use this exact casing
     * or the value is not bound.
     */
    private String profileBackgroundImageUrlHttps = null;
    private String profileBannerURL = null;
    private String profileBannerRetinaURL = null;
    private String profileBannerIPadURL = null;
    private String profileBannerIPadRetinaURL = null;
    private String profileBannerMobileURL = null;
    private String profileBannerMobileRetinaURL = null;
    private Boolean profileBackgroundTiled = false;
    private Integer statusesCount = null;
    private Boolean geoEnabled = false;
    private Boolean verified = false;
    private Boolean translator = false;
    private Integer listedCount = null;
    private Boolean followRequestSent = false;
    /**
     * Starts as an empty ArrayList rather than null. A new instance can therefore be iterated, or
     * appended to through the getter, without a null check, until a setter replaces the list.
     */
    private List<URLEntity> descriptionURLEntities = new ArrayList<>();
    private String lang = null;
    /**
     * Also starts as an empty list, so an absent value prints as [] and not null, and an empty
     * list equals another empty list.
     */
    private List<String> withheldInCountries = new ArrayList<>();
    private String screenName = null;
    private Boolean contributorsEnabled = false;
    private String profileImageURL = null;
    private String biggerProfileImageURL = null;
    private String miniProfileImageURL = null;
    private String originalProfileImageURL = null;
    private String profileImageURLHttps = null;
    private String biggerProfileImageURLHttps = null;
    private String miniProfileImageURLHttps = null;
    private String originalProfileImageURLHttps = null;
    private Boolean defaultProfile = false;
    /**
     * Holds a single URLEntity, separate from the descriptionURLEntities list. Its equality and
     * printed form come from URLEntity's own equals and toString.
     */
    private URLEntity urlentity = null;
    private String name = null;
    private String location = null;
    private String url = null;
    /**
     * The id is a boxed Long and starts as null. equals treats it like any other field, so two
     * users with the same id but any other differing field are not equal.
     */
    private Long id = null;
    /**
     * The leading underscore is needed because protected is a Java keyword and cannot name a
     * field. The JSON name "protected" is restored on getProtected below.
     */
    private Boolean _protected = false;
    private Integer accessLevel = null;
    /**
     * Holds a nested RateLimitStatus. Comparing, hashing and printing this field depends on that
     * class's own equals, hashCode and toString.
     */
    private RateLimitStatus rateLimitStatus = null;


    /**
     * Get timeZone
     *
     * @return timeZone
     **/
    @JsonProperty("timeZone")
    @ApiModelProperty("")
    public String getTimeZone() {
        // Returns the stored value directly: null until setTimeZone is called or Jackson binds the
        // "timeZone" key.
        return timeZone;
    }

    /**
     * Stores the argument unchanged, and null is accepted. The same pattern holds for every setter
     * here, so a value that has been set can be cleared again by passing null.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }


    /**
     * Get status
     *
     * @return status
     **/
    @JsonProperty("status")
    @ApiModelProperty("")
    public Status getStatus() {
        // Returns the same Status reference that was stored, not a copy. Whatever a caller does to
        // that object is seen by this user's equals, hashCode and toString.
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }


    /**
     * Get description
     *
     * @return description
     **/
    @JsonProperty("description")
    @ApiModelProperty("")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Get createdAt
     *
     * @return createdAt
     **/
    @JsonProperty("createdAt")
    @ApiModelProperty("")
    public Date getCreatedAt() {
        // Returns the stored Date object itself. Date is mutable, so calling setTime on the result
        // changes this user's createdAt and its hash code in place.
        return createdAt;
    }

    /**
     * Keeps the caller's Date reference rather than a copy. Later changes the caller makes to that
     * Date are visible through this user.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }


    /**
     * Get defaultProfileImage
     *
     * @return defaultProfileImage
     **/
    @JsonProperty("defaultProfileImage")
    @ApiModelProperty("")
    public Boolean getDefaultProfileImage() {
        // Returns a Boolean wrapper, so code that writes if (user.getDefaultProfileImage()) throws
        // NullPointerException once the flag has been set to null. The same holds for every
        // Boolean getter in this class.
        return defaultProfileImage;
    }

    public void setDefaultProfileImage(Boolean defaultProfileImage) {
        this.defaultProfileImage = defaultProfileImage;
    }


    /**
     * Get followersCount
     *
     * @return followersCount
     **/
    @JsonProperty("followersCount")
    @ApiModelProperty("")
    public Integer getFollowersCount() {
        // Returns null until a count is set. Unboxing that null into an int throws
        // NullPointerException, unlike a value of 0.
        return followersCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }


    /**
     * Get profileBackgroundColor
     *
     * @return profileBackgroundColor
     **/
    @JsonProperty("profileBackgroundColor")
    @ApiModelProperty("")
    public String getProfileBackgroundColor() {
        return profileBackgroundColor;
    }

    public void setProfileBackgroundColor(String profileBackgroundColor) {
        this.profileBackgroundColor = profileBackgroundColor;
    }


    /**
     * Get profileTextColor
     *
     * @return profileTextColor
     **/
    @JsonProperty("profileTextColor")
    @ApiModelProperty("")
    public String getProfileTextColor() {
        return profileTextColor;
    }

    public void setProfileTextColor(String profileTextColor) {
        this.profileTextColor = profileTextColor;
    }


    /**
     * Get profileLinkColor
     *
     * @return profileLinkColor
     **/
    @JsonProperty("profileLinkColor")
    @ApiModelProperty("")
    public String getProfileLinkColor() {
        return profileLinkColor;
    }

    public void setProfileLinkColor(String profileLinkColor) {
        this.profileLinkColor = profileLinkColor;
    }


    /**
     * Get profileSidebarFillColor
     *
     * @return profileSidebarFillColor
     **/
    @JsonProperty("profileSidebarFillColor")
    @ApiModelProperty("")
    public String getProfileSidebarFillColor() {
        return profileSidebarFillColor;
    }

    public void setProfileSidebarFillColor(String profileSidebarFillColor) {
        this.profileSidebarFillColor = profileSidebarFillColor;
    }


    /**
     * Get profileSidebarBorderColor
     *
     * @return profileSidebarBorderColor
     **/
    @JsonProperty("profileSidebarBorderColor")
    @ApiModelProperty("")
    public String getProfileSidebarBorderColor() {
        return profileSidebarBorderColor;
    }

    public void setProfileSidebarBorderColor(String profileSidebarBorderColor) {
        this.profileSidebarBorderColor = profileSidebarBorderColor;
    }


    /**
     * Get profileUseBackgroundImage
     *
     * @return profileUseBackgroundImage
     **/
    @JsonProperty("profileUseBackgroundImage")
    @ApiModelProperty("")
    public Boolean getProfileUseBackgroundImage() {
        // Like the other flags, this reads false on a new instance even when the source data never
        // mentioned it.
        return profileUseBackgroundImage;
    }

    public void setProfileUseBackgroundImage(Boolean profileUseBackgroundImage) {
        this.profileUseBackgroundImage = profileUseBackgroundImage;
    }


    /**
     * Get showAllInlineMedia
     *
     * @return showAllInlineMedia
     **/
    @JsonProperty("showAllInlineMedia")
    @ApiModelProperty("")
    public Boolean getShowAllInlineMedia() {
        return showAllInlineMedia;
    }

    public void setShowAllInlineMedia(Boolean showAllInlineMedia) {
        this.showAllInlineMedia = showAllInlineMedia;
    }


    /**
     * Get friendsCount
     *
     * @return friendsCount
     **/
    @JsonProperty("friendsCount")
    @ApiModelProperty("")
    public Integer getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(Integer friendsCount) {
        this.friendsCount = friendsCount;
    }


    /**
     * Get favouritesCount
     *
     * @return favouritesCount
     **/
    @JsonProperty("favouritesCount")
    @ApiModelProperty("")
    public Integer getFavouritesCount() {
        return favouritesCount;
    }

    public void setFavouritesCount(Integer favouritesCount) {
        this.favouritesCount = favouritesCount;
    }


    /**
     * Get utcOffset
     *
     * @return utcOffset
     **/
    @JsonProperty("utcOffset")
    @ApiModelProperty("")
    public Integer getUtcOffset() {
        // null means no offset was supplied, while 0 is a real value. Callers need to keep those
        // two cases apart.
        return utcOffset;
    }

    public void setUtcOffset(Integer utcOffset) {
        this.utcOffset = utcOffset;
    }


    /**
     * Get profileBackgroundImageURL
     *
     * @return profileBackgroundImageURL
     **/
    @JsonProperty("profileBackgroundImageURL")
    @ApiModelProperty("")
    public String getProfileBackgroundImageURL() {
        return profileBackgroundImageURL;
    }

    public void setProfileBackgroundImageURL(String profileBackgroundImageURL) {
        this.profileBackgroundImageURL = profileBackgroundImageURL;
    }


    /**
     * Get profileBackgroundImageUrlHttps
     *
     * @return profileBackgroundImageUrlHttps
     **/
    @JsonProperty("profileBackgroundImageUrlHttps")
    @ApiModelProperty("")
    public String getProfileBackgroundImageUrlHttps() {
        // Serialized under the key "profileBackgroundImageUrlHttps", with "Url" in mixed case as
        // the annotation spells it. A rename of the getter would not change the key while the
        // annotation stays.
        return profileBackgroundImageUrlHttps;
    }

    public void setProfileBackgroundImageUrlHttps(String profileBackgroundImageUrlHttps) {
        this.profileBackgroundImageUrlHttps = profileBackgroundImageUrlHttps;
    }


    /**
     * Get profileBannerURL
     *
     * @return profileBannerURL
     **/
    @JsonProperty("profileBannerURL")
    @ApiModelProperty("")
    public String getProfileBannerURL() {
        return profileBannerURL;
    }

    public void setProfileBannerURL(String profileBannerURL) {
        this.profileBannerURL = profileBannerURL;
    }


    /**
     * Get profileBannerRetinaURL
     *
     * @return profileBannerRetinaURL
     **/
    @JsonProperty("profileBannerRetinaURL")
    @ApiModelProperty("")
    public String getProfileBannerRetinaURL() {
        return profileBannerRetinaURL;
    }

    public void setProfileBannerRetinaURL(String profileBannerRetinaURL) {
        this.profileBannerRetinaURL = profileBannerRetinaURL;
    }


    /**
     * Get profileBannerIPadURL
     *
     * @return profileBannerIPadURL
     **/
    @JsonProperty("profileBannerIPadURL")
    @ApiModelProperty("")
    public String getProfileBannerIPadURL() {
        return profileBannerIPadURL;
    }

    public void setProfileBannerIPadURL(String profileBannerIPadURL) {
        this.profileBannerIPadURL = profileBannerIPadURL;
    }


    /**
     * Get profileBannerIPadRetinaURL
     *
     * @return profileBannerIPadRetinaURL
     **/
    @JsonProperty("profileBannerIPadRetinaURL")
    @ApiModelProperty("")
    public String getProfileBannerIPadRetinaURL() {
        return profileBannerIPadRetinaURL;
    }

    public void setProfileBannerIPadRetinaURL(String profileBannerIPadRetinaURL) {
        this.profileBannerIPadRetinaURL = profileBannerIPadRetinaURL;
    }


    /**
     * Get profileBannerMobileURL
     *
     * @return profileBannerMobileURL
     **/
    @JsonProperty("profileBannerMobileURL")
    @ApiModelProperty("")
    public String getProfileBannerMobileURL() {
        return profileBannerMobileURL;
    }

    public void setProfileBannerMobileURL(String profileBannerMobileURL) {
        this.profileBannerMobileURL = profileBannerMobileURL;
    }


    /**
     * Get profileBannerMobileRetinaURL
     *
     * @return profileBannerMobileRetinaURL
     **/
    @JsonProperty("profileBannerMobileRetinaURL")
    @ApiModelProperty("")
    public String getProfileBannerMobileRetinaURL() {
        return profileBannerMobileRetinaURL;
    }

    public void setProfileBannerMobileRetinaURL(String profileBannerMobileRetinaURL) {
        this.profileBannerMobileRetinaURL = profileBannerMobileRetinaURL;
    }


    /**
     * Get profileBackgroundTiled
     *
     * @return profileBackgroundTiled
     **/
    @JsonProperty("profileBackgroundTiled")
    @ApiModelProperty("")
    public Boolean getProfileBackgroundTiled() {
        // Same default rule as the other flags: false on a new instance, and null only after an
        // explicit setter call or an explicit JSON null.
        return profileBackgroundTiled;
    }

    public void setProfileBackgroundTiled(Boolean profileBackgroundTiled) {
        this.profileBackgroundTiled = profileBackgroundTiled;
    }


    /**
     * Get statusesCount
     *
     * @return statusesCount
     **/
    @JsonProperty("statusesCount")
    @ApiModelProperty("")
    public Integer getStatusesCount() {
        return statusesCount;
    }

    public void setStatusesCount(Integer statusesCount) {
        this.statusesCount = statusesCount;
    }


    /**
     * Get geoEnabled
     *
     * @return geoEnabled
     **/
    @JsonProperty("geoEnabled")
    @ApiModelProperty("")
    public Boolean getGeoEnabled() {
        return geoEnabled;
    }

    public void setGeoEnabled(Boolean geoEnabled) {
        this.geoEnabled = geoEnabled;
    }


    /**
     * Get verified
     *
     * @return verified
     **/
    @JsonProperty("verified")
    @ApiModelProperty("")
    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }


    /**
     * Get translator
     *
     * @return translator
     **/
    @JsonProperty("translator")
    @ApiModelProperty("")
    public Boolean getTranslator() {
        return translator;
    }

    public void setTranslator(Boolean translator) {
        this.translator = translator;
    }


    /**
     * Get listedCount
     *
     * @return listedCount
     **/
    @JsonProperty("listedCount")
    @ApiModelProperty("")
    public Integer getListedCount() {
        return listedCount;
    }

    public void setListedCount(Integer listedCount) {
        this.listedCount = listedCount;
    }


    /**
     * Get followRequestSent
     *
     * @return followRequestSent
     **/
    @JsonProperty("followRequestSent")
    @ApiModelProperty("")
    public Boolean getFollowRequestSent() {
        return followRequestSent;
    }

    public void setFollowRequestSent(Boolean followRequestSent) {
        this.followRequestSent = followRequestSent;
    }


    /**
     * Get descriptionURLEntities
     *
     * @return descriptionURLEntities
     **/
    @JsonProperty("descriptionURLEntities")
    @ApiModelProperty("")
    public List<URLEntity> getDescriptionURLEntities() {
        // Returns the live list held by this user. Adding to or removing from the returned list
        // changes this user directly and changes the result of equals and hashCode.
        return descriptionURLEntities;
    }

    /**
     * Stores the caller's list reference. Later changes to that list show up here. Passing null
     * makes the getter return null instead of the empty-list default, so callers that iterate
     * without a null check would then throw NullPointerException.
     */
    public void setDescriptionURLEntities(List<URLEntity> descriptionURLEntities) {
        this.descriptionURLEntities = descriptionURLEntities;
    }


    /**
     * Get lang
     *
     * @return lang
     **/
    @JsonProperty("lang")
    @ApiModelProperty("")
    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }


    /**
     * Get withheldInCountries
     *
     * @return withheldInCountries
     **/
    @JsonProperty("withheldInCountries")
    @ApiModelProperty("")
    public List<String> getWithheldInCountries() {
        // Also returns the live list, so changes through it alter this user's state, equality and
        // hash.
        return withheldInCountries;
    }

    /**
     * Keeps the given reference. As with descriptionURLEntities, passing null replaces the empty
     * default.
     */
    public void setWithheldInCountries(List<String> withheldInCountries) {
        this.withheldInCountries = withheldInCountries;
    }


    /**
     * Get screenName
     *
     * @return screenName
     **/
    @JsonProperty("screenName")
    @ApiModelProperty("")
    public String getScreenName() {
        // Returns the stored value, which is null until set.
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }


    /**
     * Get contributorsEnabled
     *
     * @return contributorsEnabled
     **/
    @JsonProperty("contributorsEnabled")
    @ApiModelProperty("")
    public Boolean getContributorsEnabled() {
        return contributorsEnabled;
    }

    public void setContributorsEnabled(Boolean contributorsEnabled) {
        this.contributorsEnabled = contributorsEnabled;
    }


    /**
     * Get profileImageURL
     *
     * @return profileImageURL
     **/
    @JsonProperty("profileImageURL")
    @ApiModelProperty("")
    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }


    /**
     * Get biggerProfileImageURL
     *
     * @return biggerProfileImageURL
     **/
    @JsonProperty("biggerProfileImageURL")
    @ApiModelProperty("")
    public String getBiggerProfileImageURL() {
        return biggerProfileImageURL;
    }

    public void setBiggerProfileImageURL(String biggerProfileImageURL) {
        this.biggerProfileImageURL = biggerProfileImageURL;
    }


    /**
     * Get miniProfileImageURL
     *
     * @return miniProfileImageURL
     **/
    @JsonProperty("miniProfileImageURL")
    @ApiModelProperty("")
    public String getMiniProfileImageURL() {
        return miniProfileImageURL;
    }

    public void setMiniProfileImageURL(String miniProfileImageURL) {
        this.miniProfileImageURL = miniProfileImageURL;
    }


    /**
     * Get originalProfileImageURL
     *
     * @return originalProfileImageURL
     **/
    @JsonProperty("originalProfileImageURL")
    @ApiModelProperty("")
    public String getOriginalProfileImageURL() {
        return originalProfileImageURL;
    }

    public void setOriginalProfileImageURL(String originalProfileImageURL) {
        this.originalProfileImageURL = originalProfileImageURL;
    }


    /**
     * Get profileImageURLHttps
     *
     * @return profileImageURLHttps
     **/
    @JsonProperty("profileImageURLHttps")
    @ApiModelProperty("")
    public String getProfileImageURLHttps() {
        return profileImageURLHttps;
    }

    public void setProfileImageURLHttps(String profileImageURLHttps) {
        this.profileImageURLHttps = profileImageURLHttps;
    }


    /**
     * Get biggerProfileImageURLHttps
     *
     * @return biggerProfileImageURLHttps
     **/
    @JsonProperty("biggerProfileImageURLHttps")
    @ApiModelProperty("")
    public String getBiggerProfileImageURLHttps() {
        return biggerProfileImageURLHttps;
    }

    public void setBiggerProfileImageURLHttps(String biggerProfileImageURLHttps) {
        this.biggerProfileImageURLHttps = biggerProfileImageURLHttps;
    }


    /**
     * Get miniProfileImageURLHttps
     *
     * @return miniProfileImageURLHttps
     **/
    @JsonProperty("miniProfileImageURLHttps")
    @ApiModelProperty("")
    public String getMiniProfileImageURLHttps() {
        return miniProfileImageURLHttps;
    }

    public void setMiniProfileImageURLHttps(String miniProfileImageURLHttps) {
        this.miniProfileImageURLHttps = miniProfileImageURLHttps;
    }


    /**
     * Get originalProfileImageURLHttps
     *
     * @return originalProfileImageURLHttps
     **/
    @JsonProperty("originalProfileImageURLHttps")
    @ApiModelProperty("")
    public String getOriginalProfileImageURLHttps() {
        return originalProfileImageURLHttps;
    }

    public void setOriginalProfileImageURLHttps(String originalProfileImageURLHttps) {
        this.originalProfileImageURLHttps = originalProfileImageURLHttps;
    }


    /**
     * Get defaultProfile
     *
     * @return defaultProfile
     **/
    @JsonProperty("defaultProfile")
    @ApiModelProperty("")
    public Boolean getDefaultProfile() {
        return defaultProfile;
    }

    public void setDefaultProfile(Boolean defaultProfile) {
        this.defaultProfile = defaultProfile;
    }


    /**
     * Get urlentity
     *
     * @return urlentity
     **/
    @JsonProperty("urlentity")
    @ApiModelProperty("")
    public URLEntity getUrlentity() {
        // Uses the all-lowercase JSON key "urlentity", exactly as written in the annotation.
        return urlentity;
    }

    public void setUrlentity(URLEntity urlentity) {
        this.urlentity = urlentity;
    }


    /**
     * Get name
     *
     * @return name
     **/
    @JsonProperty("name")
    @ApiModelProperty("")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Get location
     *
     * @return location
     **/
    @JsonProperty("location")
    @ApiModelProperty("")
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    /**
     * Get url
     *
     * @return url
     **/
    @JsonProperty("url")
    @ApiModelProperty("")
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Get id
     *
     * @return id
     **/
    @JsonProperty("id")
    @ApiModelProperty("")
    public Long getId() {
        // null until set. Unboxing the result into a long throws NullPointerException on a user
        // without an id.
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    /**
     * Get _protected
     *
     * @return _protected
     **/
    @JsonProperty("protected")
    @ApiModelProperty("")
    public Boolean getProtected() {
        // The annotation maps this getter to the JSON key "protected". That key cannot come from
        // the field name, because the field is named _protected.
        return _protected;
    }

    /**
     * Sets the same field that getProtected reads. Passing null replaces the false default, and
     * the flag then prints and compares as null.
     */
    public void setProtected(Boolean _protected) {
        this._protected = _protected;
    }


    /**
     * Get accessLevel
     *
     * @return accessLevel
     **/
    @JsonProperty("accessLevel")
    @ApiModelProperty("")
    public Integer getAccessLevel() {
        // Returns the stored boxed value, null until set. The class gives no range or meaning to
        // its values.
        return accessLevel;
    }

    public void setAccessLevel(Integer accessLevel) {
        this.accessLevel = accessLevel;
    }


    /**
     * Get rateLimitStatus
     *
     * @return rateLimitStatus
     **/
    @JsonProperty("rateLimitStatus")
    @ApiModelProperty("")
    public RateLimitStatus getRateLimitStatus() {
        // Returns the nested object reference as held, not a copy.
        return rateLimitStatus;
    }

    public void setRateLimitStatus(RateLimitStatus rateLimitStatus) {
        this.rateLimitStatus = rateLimitStatus;
    }


    /**
     * Compares every field that hashCode also hashes. That keeps the two methods consistent: users
     * that are equal always produce the same hash code.
     */
    @Override
    public boolean equals(Object o) {
        // A user compared with itself returns true at once, without checking any fields.
        if (this == o) {
            return true;
        }
        // Uses getClass instead of instanceof, so an instance of a subclass never equals a plain
        // User even when every field matches. This keeps the comparison symmetric in both
        // directions.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The cast cannot fail here, because the class check above has already ruled out null and
        // every other class.
        User user = (User) o;
        // Objects.equals counts two nulls as equal and a null against a non-null as unequal. The
        // && chain stops at the first field that differs. Example: two new users are equal. If
        // setVerified(null) is called on one, they differ, because null is not equal to false.
        // List fields are compared element by element in order, so ["a","b"] does not equal
        // ["b","a"].
        return Objects.equals(this.timeZone, user.timeZone) &&
                Objects.equals(this.status, user.status) &&
                Objects.equals(this.description, user.description) &&
                Objects.equals(this.createdAt, user.createdAt) &&
                Objects.equals(this.defaultProfileImage, user.defaultProfileImage) &&
                Objects.equals(this.followersCount, user.followersCount) &&
                Objects.equals(this.profileBackgroundColor, user.profileBackgroundColor) &&
                Objects.equals(this.profileTextColor, user.profileTextColor) &&
                Objects.equals(this.profileLinkColor, user.profileLinkColor) &&
                Objects.equals(this.profileSidebarFillColor, user.profileSidebarFillColor) &&
                Objects.equals(this.profileSidebarBorderColor, user.profileSidebarBorderColor) &&
                Objects.equals(this.profileUseBackgroundImage, user.profileUseBackgroundImage) &&
                Objects.equals(this.showAllInlineMedia, user.showAllInlineMedia) &&
                Objects.equals(this.friendsCount, user.friendsCount) &&
                Objects.equals(this.favouritesCount, user.favouritesCount) &&
                Objects.equals(this.utcOffset, user.utcOffset) &&
                Objects.equals(this.profileBackgroundImageURL, user.profileBackgroundImageURL) &&
                Objects.equals(this.profileBackgroundImageUrlHttps, user.profileBackgroundImageUrlHttps) &&
                Objects.equals(this.profileBannerURL, user.profileBannerURL) &&
                Objects.equals(this.profileBannerRetinaURL, user.profileBannerRetinaURL) &&
                Objects.equals(this.profileBannerIPadURL, user.profileBannerIPadURL) &&
                Objects.equals(this.profileBannerIPadRetinaURL, user.profileBannerIPadRetinaURL) &&
                Objects.equals(this.profileBannerMobileURL, user.profileBannerMobileURL) &&
                Objects.equals(this.profileBannerMobileRetinaURL, user.profileBannerMobileRetinaURL) &&
                Objects.equals(this.profileBackgroundTiled, user.profileBackgroundTiled) &&
                Objects.equals(this.statusesCount, user.statusesCount) &&
                Objects.equals(this.geoEnabled, user.geoEnabled) &&
                Objects.equals(this.verified, user.verified) &&
                Objects.equals(this.translator, user.translator) &&
                Objects.equals(this.listedCount, user.listedCount) &&
                Objects.equals(this.followRequestSent, user.followRequestSent) &&
                Objects.equals(this.descriptionURLEntities, user.descriptionURLEntities) &&
                Objects.equals(this.lang, user.lang) &&
                Objects.equals(this.withheldInCountries, user.withheldInCountries) &&
                Objects.equals(this.screenName, user.screenName) &&
                Objects.equals(this.contributorsEnabled, user.contributorsEnabled) &&
                Objects.equals(this.profileImageURL, user.profileImageURL) &&
                Objects.equals(this.biggerProfileImageURL, user.biggerProfileImageURL) &&
                Objects.equals(this.miniProfileImageURL, user.miniProfileImageURL) &&
                Objects.equals(this.originalProfileImageURL, user.originalProfileImageURL) &&
                Objects.equals(this.profileImageURLHttps, user.profileImageURLHttps) &&
                Objects.equals(this.biggerProfileImageURLHttps, user.biggerProfileImageURLHttps) &&
                Objects.equals(this.miniProfileImageURLHttps, user.miniProfileImageURLHttps) &&
                Objects.equals(this.originalProfileImageURLHttps, user.originalProfileImageURLHttps) &&
                Objects.equals(this.defaultProfile, user.defaultProfile) &&
                Objects.equals(this.urlentity, user.urlentity) &&
                Objects.equals(this.name, user.name) &&
                Objects.equals(this.location, user.location) &&
                Objects.equals(this.url, user.url) &&
                Objects.equals(this.id, user.id) &&
                Objects.equals(this._protected, user._protected) &&
                Objects.equals(this.accessLevel, user.accessLevel) &&
                Objects.equals(this.rateLimitStatus, user.rateLimitStatus);
    }

    /**
     * Hashes the same fields that equals compares, so equal users always give equal hash codes.
     */
    @Override
    public int hashCode() {
        // Objects.hash puts the fields into an array and combines them as 31 * running value +
        // element hash, with each null adding 0. A user kept in a HashSet or used as a HashMap key
        // must not be changed through any setter or live reference while it is stored there. Any
        // such change alters this hash, and the entry can no longer be found.
        return Objects.hash(timeZone, status, description, createdAt, defaultProfileImage, followersCount, profileBackgroundColor, profileTextColor, profileLinkColor, profileSidebarFillColor, profileSidebarBorderColor, profileUseBackgroundImage, showAllInlineMedia, friendsCount, favouritesCount, utcOffset, profileBackgroundImageURL, profileBackgroundImageUrlHttps, profileBannerURL, profileBannerRetinaURL, profileBannerIPadURL, profileBannerIPadRetinaURL, profileBannerMobileURL, profileBannerMobileRetinaURL, profileBackgroundTiled, statusesCount, geoEnabled, verified, translator, listedCount, followRequestSent, descriptionURLEntities, lang, withheldInCountries, screenName, contributorsEnabled, profileImageURL, biggerProfileImageURL, miniProfileImageURL, originalProfileImageURL, profileImageURLHttps, biggerProfileImageURLHttps, miniProfileImageURLHttps, originalProfileImageURLHttps, defaultProfile, urlentity, name, location, url, id, _protected, accessLevel, rateLimitStatus);
    }


    /**
     * Builds a readable, multi-line dump of every field, meant for logs and debugging and not for
     * parsing.
     */
    @Override
    public String toString() {

        // A single StringBuilder collects the header, one line per field and the closing brace.
        StringBuilder sb = new StringBuilder();
        // The header names the class literally, so a subclass would still print "class User {".
        sb.append("class User {\n");

        // Each field line is four spaces, a label, ": ", the value and a newline. For example, an
        // unset timeZone prints as "    timeZone: null".
        sb.append("    timeZone: ").append(toIndentedString(timeZone)).append("\n");
        // A nested object's own multi-line text is re-indented by toIndentedString, so its inner
        // lines sit under this label and not at the left margin.
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        // A description that contains a newline also gets four spaces after each line break. The
        // printed text is therefore not the raw value.
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        // The Date is printed through its own toString, in the default time zone of the JVM
        // running the code.
        sb.append("    createdAt: ").append(toIndentedString(createdAt)).append("\n");
        sb.append("    defaultProfileImage: ").append(toIndentedString(defaultProfileImage)).append("\n");
        sb.append("    followersCount: ").append(toIndentedString(followersCount)).append("\n");
        sb.append("    profileBackgroundColor: ").append(toIndentedString(profileBackgroundColor)).append("\n");
        sb.append("    profileTextColor: ").append(toIndentedString(profileTextColor)).append("\n");
        sb.append("    profileLinkColor: ").append(toIndentedString(profileLinkColor)).append("\n");
        sb.append("    profileSidebarFillColor: ").append(toIndentedString(profileSidebarFillColor)).append("\n");
        sb.append("    profileSidebarBorderColor: ").append(toIndentedString(profileSidebarBorderColor)).append("\n");
        sb.append("    profileUseBackgroundImage: ").append(toIndentedString(profileUseBackgroundImage)).append("\n");
        sb.append("    showAllInlineMedia: ").append(toIndentedString(showAllInlineMedia)).append("\n");
        sb.append("    friendsCount: ").append(toIndentedString(friendsCount)).append("\n");
        sb.append("    favouritesCount: ").append(toIndentedString(favouritesCount)).append("\n");
        sb.append("    utcOffset: ").append(toIndentedString(utcOffset)).append("\n");
        sb.append("    profileBackgroundImageURL: ").append(toIndentedString(profileBackgroundImageURL)).append("\n");
        sb.append("    profileBackgroundImageUrlHttps: ").append(toIndentedString(profileBackgroundImageUrlHttps)).append("\n");
        sb.append("    profileBannerURL: ").append(toIndentedString(profileBannerURL)).append("\n");
        sb.append("    profileBannerRetinaURL: ").append(toIndentedString(profileBannerRetinaURL)).append("\n");
        sb.append("    profileBannerIPadURL: ").append(toIndentedString(profileBannerIPadURL)).append("\n");
        sb.append("    profileBannerIPadRetinaURL: ").append(toIndentedString(profileBannerIPadRetinaURL)).append("\n");
        sb.append("    profileBannerMobileURL: ").append(toIndentedString(profileBannerMobileURL)).append("\n");
        sb.append("    profileBannerMobileRetinaURL: ").append(toIndentedString(profileBannerMobileRetinaURL)).append("\n");
        sb.append("    profileBackgroundTiled: ").append(toIndentedString(profileBackgroundTiled)).append("\n");
        sb.append("    statusesCount: ").append(toIndentedString(statusesCount)).append("\n");
        sb.append("    geoEnabled: ").append(toIndentedString(geoEnabled)).append("\n");
        sb.append("    verified: ").append(toIndentedString(verified)).append("\n");
        sb.append("    translator: ").append(toIndentedString(translator)).append("\n");
        sb.append("    listedCount: ").append(toIndentedString(listedCount)).append("\n");
        sb.append("    followRequestSent: ").append(toIndentedString(followRequestSent)).append("\n");
        // The list is printed through its own toString. An ArrayList shows its elements inside
        // brackets, and an empty list shows [].
        sb.append("    descriptionURLEntities: ").append(toIndentedString(descriptionURLEntities)).append("\n");
        sb.append("    lang: ").append(toIndentedString(lang)).append("\n");
        sb.append("    withheldInCountries: ").append(toIndentedString(withheldInCountries)).append("\n");
        sb.append("    screenName: ").append(toIndentedString(screenName)).append("\n");
        sb.append("    contributorsEnabled: ").append(toIndentedString(contributorsEnabled)).append("\n");
        sb.append("    profileImageURL: ").append(toIndentedString(profileImageURL)).append("\n");
        sb.append("    biggerProfileImageURL: ").append(toIndentedString(biggerProfileImageURL)).append("\n");
        sb.append("    miniProfileImageURL: ").append(toIndentedString(miniProfileImageURL)).append("\n");
        sb.append("    originalProfileImageURL: ").append(toIndentedString(originalProfileImageURL)).append("\n");
        sb.append("    profileImageURLHttps: ").append(toIndentedString(profileImageURLHttps)).append("\n");
        sb.append("    biggerProfileImageURLHttps: ").append(toIndentedString(biggerProfileImageURLHttps)).append("\n");
        sb.append("    miniProfileImageURLHttps: ").append(toIndentedString(miniProfileImageURLHttps)).append("\n");
        sb.append("    originalProfileImageURLHttps: ").append(toIndentedString(originalProfileImageURLHttps)).append("\n");
        sb.append("    defaultProfile: ").append(toIndentedString(defaultProfile)).append("\n");
        sb.append("    urlentity: ").append(toIndentedString(urlentity)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    location: ").append(toIndentedString(location)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        // The label uses the field name "_protected", not the JSON key "protected" used for
        // serialization.
        sb.append("    _protected: ").append(toIndentedString(_protected)).append("\n");
        sb.append("    accessLevel: ").append(toIndentedString(accessLevel)).append("\n");
        sb.append("    rateLimitStatus: ").append(toIndentedString(rateLimitStatus)).append("\n");
        // The closing brace ends the output with no trailing newline, so a caller that embeds this
        // text decides what follows it.
        sb.append("}");
        // The result is built again on every call, so it always shows the current field values.
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Returns the text "null" for a missing value. Without this check, the o.toString() call
        // below would throw NullPointerException on any unset field.
        if (o == null) {
            return "null";
        }
        // Adds four spaces after every line break, but not before the first line, because that
        // line follows the label on the same row. Example: "a\nb" becomes "a\n    b". Only "\n" is
        // matched, so a "\r" before it is left in place.
        return o.toString().replace("\n", "\n    ");
    }

}
