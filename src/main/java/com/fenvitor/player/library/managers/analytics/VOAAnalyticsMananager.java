/*
 * Builds and sends analytics states and actions through the analytics library's Analytics, Config
 * and Visitor classes, for app screens, playback, sharing and settings events. The constructor
 * turns the whole class on only when an ADBMobileConfig.json asset is present, loads the fixed
 * report fields from string resources, and then ties lifecycle collection to app visibility and
 * milestone reporting to player progress. Each public tracker starts from a fresh map from
 * generateDefaultParams, adds its own keys, and passes it to trackState or trackAction. Those two
 * methods add the page fields and send, or do nothing when the class is off.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.psiphon.PsiphonManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The instance keeps state for progress milestones between player events, so one shared instance
 * should receive them.
 */
public class VOAAnalyticsMananager {

    private final static String TAG = VOAAnalyticsMananager.class.getSimpleName();

    /**
     * Set once in the constructor. When false, every tracker and updateURL does nothing or returns
     * its input unchanged.
     */
    private boolean used;

    /**
     * The only default value fixed in code rather than read from resources.
     */
    private String appType = "native";
    private String languageService;
    private String platform;
    private String entity;
    private String propertyName;
    private String propertyId;
    /**
     * Read once at construction, so a later change in PsiphonManager.isUsed() is not reflected in
     * reports.
     */
    private String proxyStatus;
    private String rsIdAcct;

    /**
     * The id and percent of the last milestone sent, used together to skip repeats. Null and 0 at
     * start, so the first 10% milestone of any entry always passes.
     */
    private String lastProgressId = null;
    private int lastProgress = 0;


    /**
     * Holds the subscription from PlayerManager. Nothing in this class reads it after it is
     * assigned.
     */
    private Subscription subscription;

    public VOAAnalyticsMananager(Context context) {

        try {

            // Lists only the top level of the assets folder, so a config file placed in a
            // subfolder would not count. Any exception from the listing leaves tracking off.
            List<String> fileNames = Arrays.asList(context.getResources().getAssets().list(""));
            used = fileNames.contains("ADBMobileConfig.json");

        } catch (Exception ex) {
            used = false;
        }

        // When tracking is off, the config fields stay null and neither observer is subscribed.
        if (!used)
            return;

        languageService = context.getString(R.string.cfg_voa_analytics_language_service);
        platform = context.getString(R.string.cfg_voa_analytics_platform);
        entity = context.getString(R.string.cfg_voa_analytics_entity);
        propertyName = context.getString(R.string.cfg_voa_analytics_property_name);
        propertyId = context.getString(R.string.cfg_voa_analytics_property_id);
        rsIdAcct = context.getString(R.string.cfg_voa_analytics_rsid_acct);
        proxyStatus = PsiphonManager.getInstance().isUsed() ? "proxy_on" : "proxy_off";

        // The context is set before the visibility observer is registered, so lifecycle calls made
        // from that observer come after it.
        Config.setContext(context);

        Config.setDebugLogging(true);

        AppStateManager.getInstance().getAppVisibleObservable().subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean visible) {

                        Log.d(TAG, "onAppVisible " + visible);

                        // Lifecycle data is collected while the app is visible and paused while it
                        // is hidden, so background time is not counted as use.
                        if (visible) {
                            Config.collectLifecycleData();
                        } else {
                            Config.pauseCollectingLifecycleData();
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );

        subscription =  PlayerManager.getInstance()
                .subscribeToProgressEvent(new Action1<ProgressEvent>() {
                    @Override
                    public void call(ProgressEvent progressEvent) {

                        // Integer division turns position into a whole percent. For example,
                        // progress 30 of duration 300 gives 30*100/300 = 10, and 59 of 300 gives
                        // 19. A milestone is therefore only sent if some event lands in the exact
                        // percent.
                        long progress = progressEvent.getProgress() * 100 / progressEvent.getEntry().getDuration();

                        // report each 10/50/90% milestone only once per entry
                        if ((progress == 10 || progress == 50 || progress == 90) &&
                                (progress != lastProgress || !progressEvent.getEntry().getId().equals(lastProgressId))) {
                            // After 10% is sent, further events at 10% for the same entry are
                            // skipped. A new entry id at 10% passes because its id differs.
                            // Seeking back to 10% after 50% on the same entry sends 10% again,
                            // since the last percent is then 50.
                            lastProgress = (int) progress;
                            lastProgressId = progressEvent.getEntry().getId();
                            trackActionProgress(progressEvent.getEntry(), progress);
                        }

                    }
                });

    }

    public void trackStateHomePage() {
        trackState("Home", "home screen", "home", "index", generateDefaultParams());
    }

    public void trackStateNotificationsIndex() {
        trackState("Notifications History", "notifications history", "settings", "notifications", generateDefaultParams());
    }

    /**
     * The first stream of the channel decides whether it is reported as audio or video. Channel
     * name fills state, page and section alike.
     */
    public void trackStateChannel(Channel channel) {

        if (!used)
            return;

        Map<String, Object> params = generateDefaultParams();

        String type;

        if (Util.isVideo(channel.getStreams().get(0))) {
            type = "video";
            params.put("video_name", channel.getName());
        } else {
            type = "audio";
            params.put("audio_name", channel.getName());
        }

        trackState(channel.getName(), channel.getName(), type, channel.getName(), params);

    }

    public void trackStateAudioIndex() {
        trackState("Audio Index", "audio index", "audio", "index", generateDefaultParams());
    }

    public void trackStateVideoIndex() {
        trackState("Video Index", "video index", "video", "index", generateDefaultParams());
    }

    public void trackStateArticlesIndex() {
        trackState("Article Index", "article index", "article", "index", generateDefaultParams());
    }

    public void trackStateAboutApp() {
        trackState("About App", "about app", "about app", "about app", generateDefaultParams());
    }

    public void trackStateLicensesPage() {
        trackState("Licenses Page", "licenses page", "about app", "about app", generateDefaultParams());
    }

    public void trackStateSettings() {
        trackState("Settings", "settings", "settings", "settings", generateDefaultParams());
    }

    public void trackStateArticle(NewsArticle article) {

        // This method and the other public trackers do not check used themselves. They still build
        // the map, and trackState or trackAction drop it when tracking is off.
        Map<String, Object> params = generateDefaultParams();

        params.put("pub_date", article.getDate());
        params.put("article_uid", article.getId());
        params.put("headline", article.getTitle());

        trackState(article.getTitle(), article.getTitle(), "article", "article", params);
    }

    public void trackStateChatIndex() {
        trackState("Chat Index", "chat index", "chat index", "index", generateDefaultParams());
    }

    public void trackStateSocialIndex() {
        trackState("Social Index", "social index", "social", "index", generateDefaultParams());
    }

    public void trackStatePlayerScreen(Stream stream) {

        // The type and name key come from the stream, while the section is the channel name.
        Map<String, Object> states = generateDefaultParams();

        String name = stream.getChannel().getName();
        String type = "audio";

        if (Util.isVideo(stream)) {
            type = "video";
            states.put("video_name", stream.getName());
        } else {
            states.put("audio_name", stream.getName());
        }

        states.put("media_type", getMediaType(stream));

        trackState("Player Screen", "Player Screen", type, name, states);
    }

    /**
     * Adds the page keys to the caller's map in place, overwriting any same-named keys the caller
     * set. page_name and page_title both get the page argument.
     */
    private void trackState(String state, String page, String type, String section, Map<String, Object> states) {

        if (!used)
            return;

        Log.d(TAG, "trackState " + state);

        states.put("page_name", page);
        states.put("content_type", type);
        states.put("section", section);
        states.put("page_title", page);

        Analytics.trackState(state, states);

    }

    /**
     * Same key filling as trackState, but sent as an action event instead of a screen state.
     */
    private void trackAction(String action, String page, String type, String section, Map<String, Object> states) {

        if (!used)
            return;

        Log.d(TAG, "trackAction " + action);

        states.put("page_name", page);
        states.put("content_type", type);
        states.put("section", section);
        states.put("page_title", page);

        Analytics.trackAction(action, states);

    }

    /**
     * Gives one of four labels from two flags: video or audio, and live or on demand.
     */
    private String getMediaType(Stream stream) {

        if (Util.isVideo(stream)) {
            return stream.getLive() ? "live video stream" : "onDemand video";
        } else {
            return stream.getLive() ? "live audio stream" : "onDemand audio";
        }
    }

    /**
     * Builds the action name in stages. For example, a paused live video becomes VIDEO_PAUSE_LIVE,
     * with section "video live" and app_events "video_pause_live". Any event other than PLAY or
     * END is reported as PAUSE.
     */
    public void trackActionStream(AnalyticsManager.PlayerEvent event, Stream stream) {

        String type = "audio";
        String action = "AUDIO";
        String section = "audio";

        if (Util.isVideo(stream)) {
            type = "video";
            action = "VIDEO";
            section = "video";
        }

        action += "_";

        switch (event) {
            case PLAY:
                action += "PLAY";
                break;
            case END:
                action += "COMPLETE";
                break;
            default:
                action += "PAUSE";
        }

        if (stream.getLive()) {
            action += "_LIVE";
            section += " live";
        }

        Map<String, Object> states = generateDefaultParams();

        if (type.equals("audio")) {
            states.put("audio_name", stream.getName());
        } else {
            states.put("video_name", stream.getName());
        }

        // A publish date is sent only for on-demand streams. Live ones have no fixed creation to
        // report.
        if (!stream.getLive()) {
            states.put("pub_date", stream.getCreationTime());
        }

        states.put("media_type", getMediaType(stream));
        states.put("media_name", stream.getName());
        states.put("app_events", action.toLowerCase());

        trackAction(action, stream.getName(), type, section, states);

    }

    public void trackActionArticleAudio(NewsArticle article, String shareType, AnalyticsManager.PlayerEvent event) {

        // The share type is reused as the media name. For example, "x" becomes "x:webview" for
        // audio_name, media_name and page.
        shareType += ":webview";

        String action = "AUDIO";

        action += "_";

        switch (event) {
            case PLAY:
                action += "PLAY";
                break;
            case END:
                action += "COMPLETE";
                break;
            default:
                action += "PAUSE";
        }

        Map<String, Object> states = generateDefaultParams();

        states.put("audio_name", shareType);
        states.put("pub_date", article.getDate());

        states.put("media_type", "onDemand audio");
        states.put("media_name", shareType);

        states.put("app_events", action.toLowerCase());

        trackAction(action, shareType, "audio", "audio", states);

    }

    public void trackActionAutoPlay(boolean isOn) {

        String action = (isOn ? "autoplay_on" : "autoplay_off");

        Map<String, Object> states = generateDefaultParams();

        states.put("app_events", action);
        states.put("notification", action);

        trackAction("AUTOPLAY", "settings", "settings", "settings", states);

    }

    /**
     * For example, an audio stream gives AUDIO_DOWNLOAD. The page is "home" only for the preview
     * screen and the channel name otherwise. The section is always the channel name.
     */
    public void trackActionDownload(Stream stream, AnalyticsManager.StreamActionScreen screen) {

        Map<String, Object> states = generateDefaultParams();

        String action;
        String page;
        String type;

        if (Util.isVideo(stream)) {
            states.put("video_name", stream.getName());
            type = "video";
            action = "VIDEO";
        } else {
            states.put("audio_name", stream.getName());
            type = "audio";
            action = "AUDIO";
        }

        action += "_DOWNLOAD";

        page = screen == AnalyticsManager.StreamActionScreen.preview ? "home" : stream.getChannel().getName();

        // app_events carries the stream name here instead of a fixed event label.
        states.put("app_events", stream.getName());

        trackAction(action, page, type, stream.getChannel().getName(), states);

    }

    public void trackVisitWebsite(NewsArticle article) {

        Map<String, Object> states = generateDefaultParams();

        states.put("article_uid", article.getId());
        states.put("app_events", "visit_website");

        trackAction("VISIT_WEBSITE", article.getTitle(), "article", "article", states);
    }

    /**
     * The item argument is not read. Every social link click is reported with the same fixed
     * values.
     */
    public void trackActionSocialLink(SocialItem item) {

        Map<String, Object> states = generateDefaultParams();

        states.put("app_events", "click_sm_link");

        trackAction("CLICK_SM_LINK", "home", "social", "social", states);

    }

    public void trackActionArticleView(NewsArticle article) {

        Map<String, Object> states = generateDefaultParams();

        states.put("pub_date", article.getDate());
        states.put("article_uid", article.getId());
        states.put("headline", article.getTitle());
        states.put("app_events", "article_view");

        trackAction("ARTICLE_VIEW", article.getTitle(), "article", "article", states);

    }

    public void trackActionLanguagePreference(String language) {

        Map<String, Object> states = generateDefaultParams();

        states.put("app_events", language);

        trackAction("LANGUAGE_FAV", "settings", "settings", "settings", states);

    }

    /**
     * Like trackStateChannel, this judges the channel's type from its first stream only.
     */
    public void trackActionNotificationFollow(Channel channel, boolean isTurningOn) {

        String type = Util.isVideo(channel.getStreams().get(0)) ? "video" : "audio";

        Map<String, Object> states = generateDefaultParams();

        String eventText = isTurningOn ? "follow_on" : "follow_off";

        states.put("app_events", eventText);
        states.put("notification", eventText);

        trackAction("NOTIFICATION_FOLLOW", channel.getName(), type, channel.getName(), states);

    }

    public void trackActionSocialShare(Stream stream, String shareType) {

        Map<String, Object> states = generateDefaultParams();

        if (Util.isVideo(stream)) {
            states.put("video_name", stream.getName());
        } else {
            states.put("audio_name", stream.getName());
        }

        states.put("media_name", stream.getName());
        states.put("media_type", getMediaType(stream));
        states.put("share_type", shareType);
        states.put("app_events", "social_share");

        // The page combines stream and channel, for example "News:Channel A".
        trackAction("SOCIAL_SHARE", stream.getName() + ":" + stream.getChannel().getName(), "social", "social", states);

    }

    public void trackActionSocialShare(NewsArticle article, String shareType) {

        Map<String, Object> states = generateDefaultParams();

        states.put("share_type", shareType);
        states.put("app_events", "social_share");

        trackAction("SOCIAL_SHARE", article.getTitle(), "social", "social", states);

    }

    public void trackActionClickDial(Stream stream) {

        Map<String, Object> states = generateDefaultParams();

        states.put("app_events", "click_dial");

        // A null stream is allowed here and reports the page as "home". A non-null stream gives
        // "stream:channel".
        String page = stream != null ? stream.getName() + ":" + stream.getChannel().getName() : "home";

        trackAction("CLICK_DIAL", page, "dial in", "dial in", states);

    }

    public void trackActionSelectQuality(ChannelsManager.Quality quality) {

        String qualityString = null;

        // A quality outside these three cases leaves the string null, and null is then stored
        // under both keys.
        switch (quality) {
            case High:
                qualityString = "high";
                break;
            case Med:
                qualityString = "medium";
                break;
            case Low:
                qualityString = "low";
                break;
        }

        Map<String, Object> states = generateDefaultParams();

        states.put("app_events", qualityString);
        states.put("stream_quality", qualityString);

        trackAction("SELECT_QUALITY", "settings", "settings", "settings", states);

    }

    public void trackActionSelectNotification(boolean on) {

        Map<String, Object> states = generateDefaultParams();

        states.put("app_events", (on ? "notification_on" : "notification_off"));

        trackAction("SELECT_NOTIFICATION", "settings", "settings", "settings", states);

    }

    public void trackActionChatPost() {

        Map<String, Object> states = generateDefaultParams();

        states.put("app_events", "chat_post");

        trackAction("CHAT_POST", "chat", "chat", "chat", states);

    }

    public void trackActionProgress(Stream stream, long progress) {

        Map<String, Object> states = generateDefaultParams();

        // The percent is put into the name. For example, 50 on an audio stream gives
        // MEDIA_MILESTONE_50_AUDIO, and app_events gets the lowercase form.
        String action = "MEDIA_MILESTONE_" + progress + "_";

        String type;

        String section;

        if (Util.isVideo(stream)) {
            states.put("video_name", stream.getName());

            type = "video";
            section = "video";

            action += "VIDEO";
        } else {
            states.put("audio_name", stream.getName());

            type = "audio";
            section = "audio";

            action += "AUDIO";
        }

        states.put("media_type", getMediaType(stream));
        states.put("app_events", action.toLowerCase());

        trackAction(action, stream.getName(), type, section, states);

    }

    /**
     * Returns the URL unchanged when tracking is off. Otherwise Visitor.appendToURL adds the
     * visitor data to the URL.
     */
    public String updateURL(String url) {

        if (!used)
            return url;

        return Visitor.appendToURL(url);

    }

    /**
     * Returns a new HashMap on every call, so each tracker can add keys without affecting others.
     * The language is read from LocalizationManager at call time, so a language change shows up in
     * the next event. byline repeats languageService.
     */
    private Map<String, Object> generateDefaultParams() {

        Map<String, Object> params = new HashMap<>();

        params.put("language", LocalizationManager.getInstance().getLocalization().getName());
        params.put("language_service", languageService);
        params.put("platform", platform);
        params.put("entity", entity);
        params.put("property_name", propertyName);
        params.put("property_id", propertyId);
        params.put("app_type", appType);
        params.put("proxy_status", proxyStatus);
        params.put("rsid_acct", rsIdAcct);
        params.put("byline", languageService);

        return params;
    }
}
