/*
 * Records one analytics event: a timestamp, what happened (name and type), where it happened
 * (station, stream, item, screen), context such as network and source type, plus free-text fields
 * and an optional duration. Five nested enums each map their constants to lower-case wire strings.
 * @JsonValue on toString writes that string, and the @JsonCreator factory fromValue reads it back
 * by a linear scan, returning null when nothing matches. The outer class is a plain Jackson-mapped
 * bean whose equals, hashCode and toString all cover the same eighteen fields in declared order.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable {
    /**
     * Event names as sent in JSON, where each constant carries its lower-case string. The string,
     * not the Java constant name, is what the JSON holds, so renaming a constant leaves the JSON
     * alone. Changing a string makes fromValue return null for previously written values.
     */
    public enum NameEnum {
        AD_CLICK("ad_click"),
        AD_DISMISSED("ad_dismissed"),
        AD_IMPRESSION("ad_impression"),
        AD_LOAD("ad_load"),
        AD_LOAD_FAILURE("ad_load_failure"),
        AD_REWARD("ad_reward"),
        AD_REWARD_FAILED("ad_reward_failed"),
        AD_VIDEO("ad_video"),
        AD_VIDEO_DISMISSED("ad_video_dismissed"),
        AD_VIEW("ad_view"),
        ALARM_CLOCK("alarm_clock"),
        APPLICATION("application"),
        CALL("call"),
        CHAT_COMMENT("chat_comment"),
        CHAT_LIST("chat_list"),
        CHAT_LOGIN("chat_login"),
        CHAT_REPORT_COMMENT("chat_report_comment"),
        /**
         * Shares its constant name with TypeEnum.ERROR, but the two belong to separate types; an
         * event can carry either one, both or neither.
         */
        ERROR("error"),
        INSTALL("install"),
        LANGUAGE("language"),
        LAYOUT("layout"),
        NEWS_DETAIL("news_detail"),
        PLAY_ALARM_CLOCK("play_alarm_clock"),
        POLL_VOTED("poll_voted"),
        PURCHASE_PREMIUM("purchase_premium"),
        PURCHASE_RESULT_CANCELED("purchase_result_canceled"),
        PURCHASE_RESULT_FAILED("purchase_result_failed"),
        PURCHASE_RESULT_OK("purchase_result_ok"),
        PUSH_OPEN_APP("push_open_app"),
        QUALITY("quality"),
        REWARD_POPUP("reward_popup"),
        SHARE("share"),
        SLEEP_TIMER("sleep_timer"),
        SMART_NEWS("smart_news"),
        SMART_NEWS_DETAIL("smart_news_detail"),
        SMS_AUTH("sms_auth"),
        SMS_AUTH_CANCEL("sms_auth_cancel"),
        SMS_AUTH_OK("sms_auth_ok"),
        SOCIAL("social"),
        SPLASH("splash"),
        START_AUDIO_RECORDING("start_audio_recording"),
        STREAM_DEEP_LINK("stream_deep_link"),
        VIEW_TAP("view_tap"),
        WEBAPP("webapp"),
        WEBLINK("weblink"),
        REACT("react"),
        STATION("station"),
        SETTINGS("settings"),
        PROGRAMS_LIST("programs_list"),
        NEWS_LIST("news_list"),
        SOCIAL_LIST("social_list"),
        NOTIFICATIONS_LIST("notifications_list"),
        PLAY_LIST("play_list"),
        SMART_NEWS_LIST("smart_news_list"),
        PRESS_ARTICLE("press_article"),
        PRESS_CATEGORY("press_category"),
        PREMIUM("premium"),
        TAB("tab"),
        PLAY("play"),
        PAUSE("pause"),
        STOP("stop"),
        END("end"),
        PREVIOUS("previous"),
        SEEK("seek"),
        NEXT("next"),
        DOWNLOAD("download"),
        ENTRY("entry"),
        NOTIFICATIONS("notifications"),
        SHARE_DIALOG_YES("share_dialog_yes"),
        SHARE_DIALOG_NO("share_dialog_no"),
        PURCHASE_CANCEL("purchase_cancel");

        /**
         * The wire string, set once by the constructor and not reassigned anywhere in this code.
         */
        private String value;

        /**
         * Runs once per constant when the enum class loads, binding the constant to its wire
         * string.
         */
        NameEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Scans every constant and compares its string with text using case-sensitive
         * String.equals, so "Play" or " play" return null, and so does null text, since
         * equals(null) is false. Example: "ad_click" returns AD_CLICK on the first comparison,
         * while "play" is found only after every constant listed before PLAY has been checked.
         */
        @JsonCreator
        public static NameEnum fromValue(String text) {
            for (NameEnum b : NameEnum.values()) {
                // String.valueOf turns a null value into the text null before comparing; each
                // constant here is given a non-null literal.
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            // Reached when no constant matches, so callers get null rather than an exception and
            // must check for null before using the result.
            return null;
        }
    }

    /**
     * Broad category of the event, serialized as its lower-case string in the same way as
     * NameEnum.
     */
    public enum TypeEnum {
        ACTION("action"),
        AD("ad"),
        ERROR("error"),
        PLAYER("player"),
        TIME("time"),
        VIEW("view");

        private String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static TypeEnum fromValue(String text) {
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Connection kind at event time, with NONE as an explicit value that is distinct from a null
     * field.
     */
    public enum NetworkEnum {
        MOBILE("mobile"),
        NONE("none"),
        WIFI("wifi");

        private String value;

        NetworkEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static NetworkEnum fromValue(String text) {
            // Same lookup as NameEnum.fromValue: an exact match on mobile, none or wifi, otherwise
            // null.
            for (NetworkEnum b : NetworkEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Which of the three listed sources an item came from, written as its lower-case string.
     */
    public enum SourceTypeEnum {
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        RSS("rss");

        private String value;

        SourceTypeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static SourceTypeEnum fromValue(String text) {
            for (SourceTypeEnum b : SourceTypeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * The screen the event came from. PLAYER here and TypeEnum.PLAYER are unrelated constants of
     * different types.
     */
    public enum ScreenEnum {
        LIST("list"),
        PREVIEW("preview"),
        PLAYER("player"),
        MINI_PLAYER("mini_player"),
        MICRO_PLAYER("micro_player"),
        STREAM("stream");

        private String value;

        ScreenEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static ScreenEnum fromValue(String text) {
            for (ScreenEnum b : ScreenEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * A java.util.Date, so equality compares it to the millisecond, and toString prints it in
     * Date's default format using the JVM's time zone.
     */
    private Date timestamp = null;
    private NameEnum name = null;
    private TypeEnum type = null;
    private String stationId = null;
    private String streamId = null;
    private String itemId = null;
    private String itemName = null;
    private String application = null;
    private String phoneNumber = null;
    private String url = null;
    private String value = null;
    private String referer = null;
    private String message = null;
    private String messageDetails = null;
    /**
     * A boxed Long, so null means no duration was recorded, which is distinct from zero.
     */
    private Long duration = null;
    private NetworkEnum network = null;
    private SourceTypeEnum sourceType = null;
    private ScreenEnum screen = null;

    @JsonProperty("timestamp")
    @ApiModelProperty(value = "")
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Stores the given Date reference itself, so later changes to that Date through the caller's
     * reference alter this event, including its equals and hashCode.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("name")
    @ApiModelProperty(value = "")
    public NameEnum getName() {
        return name;
    }

    public void setName(NameEnum name) {
        this.name = name;
    }

    @JsonProperty("type")
    @ApiModelProperty(value = "")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    @JsonProperty("stationId")
    @ApiModelProperty(value = "")
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @JsonProperty("streamId")
    @ApiModelProperty(value = "")
    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @JsonProperty("itemId")
    @ApiModelProperty(value = "")
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @JsonProperty("itemName")
    @ApiModelProperty(value = "")
    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @JsonProperty("application")
    @ApiModelProperty(value = "")
    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    @JsonProperty("phoneNumber")
    @ApiModelProperty(value = "")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @JsonProperty("url")
    @ApiModelProperty(value = "")
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("value")
    @ApiModelProperty(value = "")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("referer")
    @ApiModelProperty(value = "")
    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @JsonProperty("message")
    @ApiModelProperty(value = "")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @JsonProperty("messageDetails")
    @ApiModelProperty(value = "")
    public String getMessageDetails() {
        return messageDetails;
    }

    public void setMessageDetails(String messageDetails) {
        this.messageDetails = messageDetails;
    }

    @JsonProperty("duration")
    @ApiModelProperty(value = "")
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @JsonProperty("network")
    @ApiModelProperty(value = "")
    public NetworkEnum getNetwork() {
        return network;
    }

    public void setNetwork(NetworkEnum network) {
        this.network = network;
    }

    @JsonProperty("sourceType")
    @ApiModelProperty(value = "")
    public SourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    @JsonProperty("screen")
    @ApiModelProperty(value = "")
    public ScreenEnum getScreen() {
        return screen;
    }

    public void setScreen(ScreenEnum screen) {
        this.screen = screen;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass must match exactly, so a subclass instance is rejected just like an unrelated
        // type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Event event = (Event) o;
        // Enum fields compare by identity through Enum.equals, strings and the Long by value, and
        // the Date by its millisecond time. && stops at the first differing field, starting with
        // timestamp.
        return equals(this.timestamp, event.timestamp) &&
                equals(this.name, event.name) &&
                equals(this.type, event.type) &&
                equals(this.stationId, event.stationId) &&
                equals(this.streamId, event.streamId) &&
                equals(this.itemId, event.itemId) &&
                equals(this.itemName, event.itemName) &&
                equals(this.application, event.application) &&
                equals(this.phoneNumber, event.phoneNumber) &&
                equals(this.url, event.url) &&
                equals(this.value, event.value) &&
                equals(this.referer, event.referer) &&
                equals(this.message, event.message) &&
                equals(this.messageDetails, event.messageDetails) &&
                equals(this.duration, event.duration) &&
                equals(this.network, event.network) &&
                equals(this.sourceType, event.sourceType) &&
                equals(this.screen, event.screen);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The array order matches the equals chain. Enum constants contribute Enum.hashCode, which
        // is identity-based and can differ between JVM runs, so an Event's hash is not stable
        // across processes even when all its fields are identical.
        Object[] fields = new Object[]{this.timestamp, this.name, this.type, this.stationId, this.streamId, this.itemId, this.itemName, this.application, this.phoneNumber, this.url, this.value, this.referer, this.message, this.messageDetails, this.duration, this.network, this.sourceType, this.screen};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // With all eighteen fields null the result is 31 to the 18th power, which overflows
            // int and wraps around. The wrapped value is still the same for every empty event
            // within one run.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        // The block starts with the class name and ends with a closing brace, with one field per
        // line between them, so nesting an Event inside another model's toString indents all of
        // it.
        sb.append("class Event {\n");

        // Date.toString is a single line, so the indent step leaves it unchanged.
        sb.append("    timestamp: ").append(toIndentedString(this.timestamp)).append("\n");
        // Enum fields print through their overridden toString, so the wire string such as play
        // appears rather than the constant name PLAY.
        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
        sb.append("    type: ").append(toIndentedString(this.type)).append("\n");
        sb.append("    stationId: ").append(toIndentedString(this.stationId)).append("\n");
        sb.append("    streamId: ").append(toIndentedString(this.streamId)).append("\n");
        sb.append("    itemId: ").append(toIndentedString(this.itemId)).append("\n");
        sb.append("    itemName: ").append(toIndentedString(this.itemName)).append("\n");
        sb.append("    application: ").append(toIndentedString(this.application)).append("\n");
        sb.append("    phoneNumber: ").append(toIndentedString(this.phoneNumber)).append("\n");
        sb.append("    url: ").append(toIndentedString(this.url)).append("\n");
        sb.append("    value: ").append(toIndentedString(this.value)).append("\n");
        sb.append("    referer: ").append(toIndentedString(this.referer)).append("\n");
        sb.append("    message: ").append(toIndentedString(this.message)).append("\n");
        sb.append("    messageDetails: ").append(toIndentedString(this.messageDetails)).append("\n");
        sb.append("    duration: ").append(toIndentedString(this.duration)).append("\n");
        sb.append("    network: ").append(toIndentedString(this.network)).append("\n");
        sb.append("    sourceType: ").append(toIndentedString(this.sourceType)).append("\n");
        sb.append("    screen: ").append(toIndentedString(this.screen)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Line breaks can only come from the string fields here, such as message or
        // messageDetails, and each following line gains four spaces.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Pairwise check used by every clause of equals, with nulls handled first; for two non-null
     * values the result is whatever the first value's equals returns.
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
