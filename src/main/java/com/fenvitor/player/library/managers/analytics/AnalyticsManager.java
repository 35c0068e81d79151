/*
 * Fans app, player and ad events out to several analytics back ends held as fields, so callers
 * make one call per event. initialize(context) must run first, because getInstance returns null
 * until then. The constructor creates every back end, subscribes to the player's entry events,
 * schedules a one-time install report and sends any crash held in CrashManager. Entry events are
 * mapped to PlayerEvent and checked against the last recorded event before they are forwarded.
 * Most track methods are synchronized on the instance, so calls from the player callback, the
 * install handler thread and the crash thread run one at a time.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.managers.CrashManager;
import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.EntryPlayer;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.io.Serializable;

import net.hockeyapp.android.objects.CrashDetails;

/**
 * Central Analytics Manager.
 */
public class AnalyticsManager {

    /**
     * Preference key for the flag that marks the install event as sent. The constructor and
     * trackInstallAction read it, and only trackInstallAction sets it.
     */
    private static final String KEY_SENT_INSTALL = "analytics_sent_install";

    /**
     * Assigned only by initialize. Each call builds a new manager with its own back ends and its
     * own entry-event subscription.
     */
    private static AnalyticsManager instance;
    private static final String TAG = "AnalyticsManager";

    /**
     * Back ends that the track methods forward to. All are created in the constructor and never
     * reassigned, so they are non-null once construction ends.
     */
    private GoogleAnalytics googleAnalytics;
    private AudioNowAnalytics audioNowAnalytics;
    private Answers answers;
    private DPMGAnalyticsManager dpmgAnalytics;
    private VOAAnalyticsMananager voaAnalytics;
    private RFIAnalyticsManager rfiAnalyticsManager;
    private AppsFlyerManager appsFlyerManager;

    /**
     * Default shared preferences, used here only for the install flag.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Last entry event that mapped to a PlayerEvent. processEntryEvent compares each new event
     * with it to drop repeated play or close reports. NONE and PREPARING events never replace it.
     */
    private EntryEvent lastEntryEvent;

    public void setGoogleAnalyticsId(String googleAnalyticsId) {
        googleAnalytics.setAnalyticsId(googleAnalyticsId);
    }

    public void setupProfile() {
        dpmgAnalytics.setProfile();
    }

    /**
     * Sends a seek to the dpmg back end as a pause at the old position, then a play at the new
     * one. The positions are passed through unscaled.
     */
    public void trackSeekEvent(Stream stream, long pausePosition, long playPosition) {
        dpmgAnalytics.writeEvent(PlayerEvent.PAUSE, stream, pausePosition);
        dpmgAnalytics.writeEvent(PlayerEvent.PLAY, stream, playPosition);
    }

    /**
     * Follow and unfollow share one VOA call and differ only in the boolean flag.
     */
    public void trackFollowChannel(Channel channel) {
        voaAnalytics.trackActionNotificationFollow(channel, true);
    }

    public void trackUnFollowChannel(Channel channel) {
        voaAnalytics.trackActionNotificationFollow(channel, false);
    }

    public void trackPlayerScreenView(Stream stream) {
        voaAnalytics.trackStatePlayerScreen(stream);
    }

    /**
     * Each constant's name() is sent as the screen name, so renaming a constant changes the value
     * that gets reported.
     */
    public enum ScreenName {
        react,
        splash,
        station,
        settings,
        programs_list,
        news_list,
        social_list,
        notifications_list,
        play_list,
        news_detail,
        webapp,
        smart_news_list,
        smart_news_detail,
        chat_list,
        press_article,
        press_category,
        alarm_clock,
        premium,
        reward_popup
    }

    /**
     * Playback events the back ends receive. getPlayerEvent maps EntryEvent.State onto them.
     */
    public enum PlayerEvent implements Serializable {
        PLAY,
        PAUSE,
        STOP,
        END,
        ERROR
    }

    /**
     * User-started player controls. Only audioNowAnalytics receives them, through the
     * trackPlayerAction overloads.
     */
    public enum PlayerAction implements Serializable {
        PLAY,
        PAUSE,
        PREVIOUS,
        SEEK,
        NEXT
    }

    /**
     * Where a player action happened. Its name() is sent as the screen label.
     */
    public enum PlayerScreen {
        player,
        mini_player,
        micro_player,
        stream
    }

    /**
     * Sent by name() in trackStreamAction. Only download also reaches the VOA back end.
     */
    public enum StreamAction {
        download,
        entry
    }

    public enum StreamActionScreen {
        preview, list
    }

    /**
     * Sent by name() through trackAction and trackShareDialogAction.
     */
    public enum Action {
        settings,
        notifications,
        share_dialog_yes,
        share_dialog_no,
        purchase_premium,
        purchase_cancel,
        purchase_result_ok,
        purchase_result_failed,
        purchase_result_canceled
    }

    private AnalyticsManager(Context context) {
        // Paired with the end call at the bottom, so the profiler times the whole constructor.
        Profiler.getInstance().start(TAG + ":constructor");

        Log.d(TAG, "init appflyer");
        appsFlyerManager = new AppsFlyerManager(context);
        Log.d(TAG, "init google");
        googleAnalytics = new GoogleAnalytics(context);
        Log.d(TAG, "init audionow");
        audioNowAnalytics = new AudioNowAnalytics(context);
        Log.d(TAG, "init fabric");
        answers = Answers.getInstance();
        Log.d(TAG, "init dpmg");
        dpmgAnalytics = new DPMGAnalyticsManager(context);
        Log.d(TAG, "init voa");
        voaAnalytics = new VOAAnalyticsMananager(context);
        Log.d(TAG, "init rfi");
        rfiAnalyticsManager = new RFIAnalyticsManager(context);

        // The subscription is made only after every back end exists, because processEntryEvent
        // uses them. It targets this instance directly because getInstance stays null until
        // initialize assigns the result of this constructor.
        AnalyticsManager manager = this;
        Log.d(TAG, "init player");
        PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> manager.processEntryEvent(entryEvent));

        Log.d(TAG, "init install");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The install report is scheduled only while the flag is unset. trackInstallAction checks
        // the flag again under the lock, so a report already sent by another caller is not
        // repeated.
        if (!sharedPreferences.getBoolean(KEY_SENT_INSTALL, false)) {
            HandlerThread handlerThread = new HandlerThread("send_install");
            handlerThread.start();
            new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.d(TAG, "install handler");
                    // Runs 30000 ms (30 s) after construction, by which time initialize has
                    // assigned the instance. The referrer is read at that moment, not at
                    // construction.
                    getInstance().trackInstallAction(ReferrerManager.getInstance().getReferrer());
                }
            }.sendEmptyMessageDelayed(0, 30000);
        }

        Log.d(TAG, "init crash");
        // A crash held in CrashManager.crashDetails is reported on its own thread. The field is
        // then cleared so this path sends it only once.
        if (CrashManager.crashDetails != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    trackCrash(CrashManager.crashDetails);
                    CrashManager.crashDetails = null;
                }
            }.start();
        }
        Log.d(TAG, "done");
        Profiler.getInstance().end(TAG + ":constructor");
    }


    /**
     * Turns player entry events into reported PlayerEvents. Events with no entry or entry id are
     * dropped. NONE and PREPARING map to null and are ignored. Any other mapped event updates
     * lastEntryEvent even when no station is found, so the duplicate check moves on even when
     * nothing is sent. The entry must have a non-null channel, because its id is read to find the
     * station.
     */
    private synchronized void processEntryEvent(EntryEvent entryEvent) {
        if (entryEvent.getEntry() == null || entryEvent.getEntry().getId() == null) {
            return;
        }
        PlayerEvent playerEvent = getPlayerEvent(entryEvent.getState());
        if (playerEvent != null) {
            if (StationManager.getInstance() != null) {
                Station station = StationManager.getInstance().getStationForChannel(entryEvent.getEntry().getChannel().getId());
                if (station !=  null) {
                    boolean condition = false;
                    // A close state (END, PAUSED, STOPPED, ERROR) is reported only when the
                    // previous recorded event was STARTED for the same entry id. So play then
                    // pause is reported, a second pause is not, and a pause for a different entry
                    // is not.
                    if (entryEvent.getState() == EntryEvent.State.END || entryEvent.getState() == EntryEvent.State.PAUSED
                            || entryEvent.getState() == EntryEvent.State.STOPPED || entryEvent.getState() == EntryEvent.State.ERROR) {
                        if (lastEntryEvent != null && lastEntryEvent.getState() != null && lastEntryEvent.getEntry() != null
                                && entryEvent.getEntry().getId().equals(lastEntryEvent.getEntry().getId())) {
                            condition = lastEntryEvent.getState() == EntryEvent.State.STARTED;
                        }
                    } else {
                        // Only STARTED reaches here, so the first clause is false. Play is
                        // reported unless the previous event was STARTED for the same entry id,
                        // which drops repeated starts of one entry.
                        condition = entryEvent.getState() != EntryEvent.State.STARTED || lastEntryEvent == null || lastEntryEvent.getEntry() == null
                                || !lastEntryEvent.getEntry().getId().equals(entryEvent.getEntry().getId())
                                || lastEntryEvent.getState() != EntryEvent.State.STARTED;
                    }

                    if (condition) {
                        // The time is divided by 1000 with integer truncation, so 90500 becomes
                        // 90.
                        trackPlayerEvent(playerEvent, station, entryEvent.getEntry(), entryEvent.getTime() / 1000L);
                    }
                }
            }
            lastEntryEvent = entryEvent;
        }
    }

    private PlayerEvent getPlayerEvent(EntryEvent.State state) {
        // Returns null for NONE, PREPARING and any state not listed. processEntryEvent treats null
        // as not reportable.
        switch (state) {
            case END:
                return PlayerEvent.END;
            case ERROR:
                return PlayerEvent.ERROR;
            case PAUSED:
                return PlayerEvent.PAUSE;
            case STOPPED:
                return PlayerEvent.STOP;
            case STARTED:
                return PlayerEvent.PLAY;
            case NONE:
            case PREPARING:
                return null;
        }
        return null;
    }


    /**
     * Must run before any getInstance call. Each call replaces the previous instance.
     */
    public static void initialize(Context context) {
        instance = new AnalyticsManager(context);
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Does nothing for a null stream. The position arrives as processEntryEvent computed it, but
     * the dpmg back end gets its own position instead, taken from the player.
     */
    private synchronized void trackPlayerEvent(PlayerEvent playerEvent, Station station, Stream stream, long position) {
        if (stream != null) {
            googleAnalytics.trackPlayerEvent(playerEvent, station, stream, position);
            audioNowAnalytics.trackPlayerEvent(playerEvent, station, stream, position);
            // a stopped player is gone: its last progress is the manager's
            EntryPlayer entryPlayer = PlayerManager.getInstance().getEntryPlayer();
            // The player or manager position is multiplied by 1000, so 42 becomes 42000 before it
            // is written.
            dpmgAnalytics.writeEvent(playerEvent, stream, (entryPlayer != null ? entryPlayer.getLastPlayPosition()
                    : PlayerManager.getInstance().getLastProgress()) * 1000L);
            voaAnalytics.trackActionStream(playerEvent, stream);
            appsFlyerManager.trackStream(stream, position);
        }
    }

    public synchronized void trackDownloadEvent(Stream stream) {
        googleAnalytics.trackDownloadEvent(stream);
    }

    /**
     * A null station is ignored. Otherwise one station view reaches six back ends, including
     * Answers as a content view named after the station.
     */
    public synchronized void trackStationView(Station station) {
        if (station != null) {
            googleAnalytics.trackScreenView("Station - " + station.getName());
            audioNowAnalytics.trackScreenView(station, ScreenName.station.name());
            dpmgAnalytics.writeView("AppHome");
            voaAnalytics.trackStateHomePage();
            rfiAnalyticsManager.trackStationView();
            answers.logContentView(new ContentViewEvent().putContentName(station.getName()));
        }
    }

    /**
     * audioNowAnalytics gets no station here. VOA is told only about the settings screen.
     */
    public synchronized void trackScreenView(ScreenName screenName) {
        googleAnalytics.trackScreenView(screenName);
        audioNowAnalytics.trackScreenView(null, screenName.name());
        if (screenName == ScreenName.settings) {
            voaAnalytics.trackStateSettings();
        }
    }

    /**
     * news_list and smart_news_list are both written to dpmg as the same "NewsIndex" view.
     */
    public synchronized void trackScreenView(Station station, ScreenName screenName) {
        googleAnalytics.trackScreenView(screenName);
        audioNowAnalytics.trackScreenView(station, screenName.name());
        if (screenName == ScreenName.news_list || screenName == ScreenName.smart_news_list) {
            dpmgAnalytics.writeView("NewsIndex");
            voaAnalytics.trackStateArticlesIndex();
        }
        if (screenName == ScreenName.notifications_list) {
            voaAnalytics.trackStateNotificationsIndex();
        }

        if (screenName == ScreenName.social_list) {
            voaAnalytics.trackStateSocialIndex();
        }
    }

    /**
     * Google gets the screen and subpage joined by an underscore through the capitalizing variant.
     * For example, react and "home" give "react_home", and a null subpage gives "react_null".
     */
    public synchronized void trackReactScreenView(Station station, ScreenName screenName, String subpage) {
        googleAnalytics.trackScreenViewCapitalize(screenName + "_" + subpage);
        audioNowAnalytics.trackScreenView(station, screenName.name(), subpage);
    }

    /**
     * Unlike the React variant, Google gets only the screen, and the subpage goes only to
     * audioNowAnalytics.
     */
    public synchronized void trackScreenView(Station station, ScreenName screenName, String subpage) {
        googleAnalytics.trackScreenView(screenName);
        audioNowAnalytics.trackScreenView(station, screenName.name(), subpage);
    }

    public synchronized void trackNewsView(Station station, Article article) {
        googleAnalytics.trackScreenView(ScreenName.news_detail);
        audioNowAnalytics.trackNewsView(station, article);
    }

    /**
     * newsArticle must be non-null, since its id is logged first. VOA records both a state and an
     * action for the one view.
     */
    public synchronized void trackSmartNewsView(Station station, NewsArticle newsArticle) {
        Log.d(TAG, "trackSmartNewsView " + newsArticle.getId());
        googleAnalytics.trackScreenView(ScreenName.smart_news_detail);
        audioNowAnalytics.trackSmartNewsView(station, newsArticle);
        voaAnalytics.trackStateArticle(newsArticle);
        voaAnalytics.trackActionArticleView(newsArticle);
    }

    public synchronized void trackSmartNewsOpenLink(Station station, NewsArticle newsArticle) {
        Log.d(TAG, "trackSmartNewsOpenLink " + newsArticle.getId());
        googleAnalytics.trackOpenSmartNewsArticleEvent(station, newsArticle);
        audioNowAnalytics.trackSmartNewsOpenLink(station, newsArticle);
        voaAnalytics.trackVisitWebsite(newsArticle);
    }

    /**
     * The three overloads differ only in what reaches audioNowAnalytics. screen must be non-null
     * here because name() is called on it, and the last overload passes null instead.
     */
    public synchronized void trackPlayerAction(Station station, PlayerAction action, PlayerScreen screen, Long playPosition) {
        audioNowAnalytics.trackPlayerAction(station, action, screen.name(), playPosition);
    }

    public synchronized void trackPlayerAction(Station station, PlayerAction action, PlayerScreen screen) {
        audioNowAnalytics.trackPlayerAction(station, action, screen.name());
    }

    public synchronized void trackPlayerAction(Station station, PlayerAction action) {
        audioNowAnalytics.trackPlayerAction(station, action, null);
    }

    /**
     * station must be non-null, since its id goes to ProfileManager before any back end is called.
     * The call is then reported to five back ends.
     */
    public synchronized void trackCallAction(Station station, String phoneNumber, Stream stream) {
        Log.d(TAG, "trackCallAction " + phoneNumber);
        ProfileManager.getInstance().notifyCTLCall(station.getId(), null, phoneNumber);
        audioNowAnalytics.trackCallAction(station, phoneNumber);
        voaAnalytics.trackActionClickDial(stream);
        googleAnalytics.trackCallEvent(station, phoneNumber);
        dpmgAnalytics.writeAction("call_to_listen");
        appsFlyerManager.trackCallToListen(phoneNumber);
    }

    public synchronized void trackPollAction(Station station, String phoneNumber) {
        Log.d(TAG, "trackPollAction " + phoneNumber);
        audioNowAnalytics.trackPollAction(station, phoneNumber);
    }

    public synchronized void trackAction(Station station,  Action action) {
        audioNowAnalytics.trackAction(station, action.name());
    }

    /**
     * Both enums must be non-null because name() is called on them. Only downloads are also sent
     * to VOA, with the screen they came from.
     */
    public synchronized void trackStreamAction(Station station, Stream stream, StreamAction streamAction, StreamActionScreen streamActionScreen) {
        audioNowAnalytics.trackStreamAction(station, stream, streamAction.name(), streamActionScreen.name());
        if (streamAction == StreamAction.download) {
            voaAnalytics.trackActionDownload(stream, streamActionScreen);
        }
    }

    public synchronized void trackRecordingAction(Station station, Stream stream) {
        audioNowAnalytics.trackRecordingAction(station, stream);
    }

    /**
     * audioNowAnalytics and Google accept a null stream. VOA is called only when a stream is
     * present.
     */
    public synchronized void trackShareAction(Station station, Stream stream, String appName) {
        audioNowAnalytics.trackShareAction(station, stream, appName);
        googleAnalytics.trackShareEvent(station, stream, appName);
        if (stream != null) {
            voaAnalytics.trackActionSocialShare(stream, appName);
        }
    }

    /**
     * The quality is sent to audioNowAnalytics as a QUALITY value holding the enum's name.
     */
    public synchronized void trackChangeQualityAction(ChannelsManager.Quality qualityEnum) {
        audioNowAnalytics.trackValueAction(Event.NameEnum.QUALITY.toString(), qualityEnum.name());
        voaAnalytics.trackActionSelectQuality(qualityEnum);
    }

    public synchronized void trackChangeLanguageAction(String language) {
        audioNowAnalytics.trackValueAction(Event.NameEnum.LANGUAGE.toString(), language);
        voaAnalytics.trackActionLanguagePreference(language);
    }

    public synchronized void trackDeepLinkAction(Station station, String deeplink) {
        audioNowAnalytics.trackDeepLinkAction(station, deeplink);
    }

    public synchronized void trackSocialAction(Station station, SocialItem socialItem) {
        audioNowAnalytics.trackSocialAction(station, socialItem);
        googleAnalytics.trackSocialEvent(station, socialItem);
        voaAnalytics.trackActionSocialLink(socialItem);
        appsFlyerManager.trackSocialItem(socialItem);
    }


    /**
     * The flag is checked and set under the instance lock, so the delayed constructor call and any
     * direct call report the install at most once while the flag is stored. apply() updates the
     * in-memory preferences at once, so a later read sees true.
     */
    public synchronized void trackInstallAction(Referrer referrer) {
        if (!sharedPreferences.getBoolean(KEY_SENT_INSTALL, false)) {
            Log.d(TAG, "trackInstallAction referrer=" + referrer);
            audioNowAnalytics.trackInstallAction(referrer);
            googleAnalytics.trackInstallEvent(referrer);
            sharedPreferences.edit().putBoolean(KEY_SENT_INSTALL, true).apply();
        }
    }

    public synchronized void trackShareDialogAction(Station station, Action action) {
        audioNowAnalytics.trackAction(station, action.name());
        googleAnalytics.trackShareDialogEvent(station, action);
    }

    /**
     * The layout id goes in the third argument and the given text is the error text. An unknown
     * station id yields whatever StationManager returns for it.
     */
    public synchronized void trackLayoutError(String stationId, String layoutId, String errorText) {
        trackError(StationManager.getInstance().getStation(stationId), Event.NameEnum.LAYOUT, layoutId, errorText);
    }

    /**
     * The error overloads funnel into the private String version. A station id is resolved through
     * StationManager, and a Throwable is flattened by throwableToString.
     */
    public synchronized void trackError(String stationid, Event.NameEnum errorType, String stackTraceString, Throwable error) {
        trackError(StationManager.getInstance().getStation(stationid), errorType, stackTraceString, error);
    }

    public synchronized void trackError(Station station, Event.NameEnum errorType, String stackTraceString, Throwable error) {
        trackError(station, errorType, stackTraceString, throwableToString(error));
    }

    private synchronized void trackError(Station station, Event.NameEnum errorType, String stackTraceString, String errorText) {
        audioNowAnalytics.trackError(errorType, station, stackTraceString, errorText);
    }


    /**
     * Builds the message line, if any, then one line per stack frame, each ending in a newline. A
     * message "boom" with two frames gives "boom\n<frame1>\n<frame2>\n". A null throwable gives
     * null, and causes are not included.
     */
    private String throwableToString(Throwable error) {
        if (error == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        if (error.getMessage() != null) {
            builder.append(error.getMessage());
            builder.append("\n");
        }

        if (error.getStackTrace() != null) {
            for (StackTraceElement element : error.getStackTrace()) {
                builder.append(element.toString());
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    public synchronized void trackWebAppView(Station station, String appName) {
        audioNowAnalytics.trackWebAppView(station, appName);
        googleAnalytics.trackWebAppView(appName);
    }

    public synchronized void trackWebLinkView(Station station, String appName) {
        audioNowAnalytics.trackWebLinkView(station, appName);
        googleAnalytics.trackWebLinkView(appName);
    }

    /**
     * All four strings go unchanged to both back ends.
     */
    public synchronized void trackWebAppAction(Station station, String category, String action, String label, String value) {
        audioNowAnalytics.trackWebAppAction(station, category, action, label, value);
        googleAnalytics.trackWebAppEvent(station, category, action, label, value);
    }

    /**
     * This overload gives Google the user id. The one below sends the message text to Google
     * instead and passes chatId before userId to audioNowAnalytics.
     */
    public synchronized void trackChatEvent(Station station, String userId, String chatId, Event.NameEnum chatEventName, Event.ScreenEnum screenEnum) {
        audioNowAnalytics.trackChatEvent(station, userId, chatId, chatEventName, screenEnum);
        googleAnalytics.trackChatEvent(station, chatEventName, userId);
        voaAnalytics.trackActionChatPost();
    }

    public synchronized void trackChatEvent(Station station, String userId, String chatId, String chatMessage, Event.NameEnum chatEventName, Event.ScreenEnum screenEnum) {
        audioNowAnalytics.trackChatEvent(station, chatId, userId, chatMessage, chatEventName, screenEnum);
        googleAnalytics.trackChatEvent(station, chatEventName, chatMessage);
        voaAnalytics.trackActionChatPost();
    }

    /**
     * A chat list view reaches three back ends, and Google gets it as the chat_list screen.
     */
    public synchronized void trackChaView(Station station, String userId, String chatId) {
        audioNowAnalytics.trackChatView(station, userId, chatId);
        googleAnalytics.trackScreenView(ScreenName.chat_list);
        voaAnalytics.trackStateChatIndex();
    }

    public synchronized void trackSmsAuthView() {
        audioNowAnalytics.trackSmsAuthView();
    }

    public synchronized void trackRewardPopupView(String rewardText) {
        audioNowAnalytics.trackRewardPopupView(rewardText);
        googleAnalytics.trackScreenView(ScreenName.reward_popup);
    }

    public synchronized void trackAdView(String adUnitId, String adformat) {
        audioNowAnalytics.trackAdView(adUnitId, adformat);
    }

    public synchronized void trackSmsAuthOK() {
        audioNowAnalytics.trackSmsAuthOK();
    }

    public synchronized void trackSmsAuthCancel() {
        audioNowAnalytics.trackSmsAuthCancel();
    }

    public synchronized void trackSmsAuthError(String error, String logChallenge) {
        audioNowAnalytics.trackSmsAuthError(error, logChallenge);
    }

    public synchronized void trackSleepTimerAction(Station station, String value) {
        audioNowAnalytics.trackSleepTimeAction(station, value);
        googleAnalytics.trackSleepTimer(station, value);
    }

    /**
     * These wrappers are not synchronized themselves. The lock is taken in the trackScreenView
     * overloads they call.
     */
    public void trackPressArticleView(Station station, String articleId) {
        trackScreenView(station, ScreenName.press_article, articleId);
    }

    public void trackPressCategoryView(Station station, String categoryName) {
        trackScreenView(station, ScreenName.press_category, categoryName);
    }

    public void trackAlarmView(Station station) {
        trackScreenView(station, ScreenName.alarm_clock);
    }

    /**
     * audioNowAnalytics gets the play id here but the program name when an alarm is saved. Google
     * gets the labels "PlayAlarmClock" and "PlayAlarm".
     */
    public void trackAlarmTriggered(Station station, String playId, String programName) {
        audioNowAnalytics.trackAlarmAction(station, Event.NameEnum.PLAY_ALARM_CLOCK, playId);
        googleAnalytics.trackAlarm(station, "PlayAlarmClock", programName);
    }

    public void trackAlarmSaved(Station station, String programName) {
        audioNowAnalytics.trackAlarmAction(station, Event.NameEnum.ALARM_CLOCK, programName);
        googleAnalytics.trackAlarm(station, "PlayAlarm", programName);
    }

    /**
     * A null category counts as audio. Categories other than audio or video produce only the
     * screen view.
     */
    public synchronized void trackProgramsListScreenView(Station station, String category) {
        trackScreenView(station, ScreenName.programs_list);
        if (category == null || category.equals("audio")) {
            voaAnalytics.trackStateAudioIndex();
        } else if (category.equals("video")) {
            voaAnalytics.trackStateVideoIndex();
        }
    }

    public void trackProgramsListChannelScreenView(Channel channel) {
        voaAnalytics.trackStateChannel(channel);
    }

    public void trackAboutScreenView() {
        voaAnalytics.trackStateAboutApp();
    }

    public void trackLicensesScreenView() {
        voaAnalytics.trackStateLicensesPage();
    }

    public void trackNotificationStatusChange(boolean enabled) {
        voaAnalytics.trackActionSelectNotification(enabled);
    }

    /**
     * VOA rewrites the URL first and dpmg then rewrites VOA's result, so the order of the two
     * steps decides the final URL.
     */
    public String appendToUrl(String baseUrl) {
        baseUrl = voaAnalytics.updateURL(baseUrl);
        baseUrl = dpmgAnalytics.updateURL(baseUrl);
        return baseUrl;
    }

    /**
     * A null crash is ignored. Otherwise the first line of the trace is the message and the full
     * trace is the error text.
     */
    public void trackCrash(CrashDetails crashDetails) {
        if (crashDetails != null) {
            audioNowAnalytics.trackError(Event.NameEnum.ERROR, null, getCrashMessage(crashDetails), crashDetails.getThrowableStackTrace());
        }
    }

    /**
     * Returns the text before the first newline, so "X: boom\n\tat a.b()" gives "X: boom". An
     * empty trace gives an empty string, because splitting it yields one empty element.
     */
    private String getCrashMessage(CrashDetails crashDetails) {
        if (crashDetails != null && crashDetails.getThrowableStackTrace() != null) {
            String stackTrace  = crashDetails.getThrowableStackTrace();
            String[] lines = stackTrace.split("\n");
            return lines[0];
        } else {
            return null;
        }
    }

    public void trackNotificationOpened(String stationId, String messageId) {
        audioNowAnalytics.trackNotificationOpened(StationManager.getInstance().getStation(stationId), messageId);
    }

    /**
     * The station is looked up by id once for each back end. Google gets the event name converted
     * by its own back end, and AppsFlyer is told only of PURCHASE_RESULT_OK.
     */
    public void trackPurchaseAction(String stationid, Event.NameEnum name) {
        audioNowAnalytics.trackPurchaseAction(StationManager.getInstance().getStation(stationid), name);
        String googleName = googleAnalytics.convertEventName(name.toString());
        googleAnalytics.trackPurchaseAction(StationManager.getInstance().getStation(stationid), googleName);
        if (name == Event.NameEnum.PURCHASE_RESULT_OK) {
            appsFlyerManager.trackPurchase();
        }
    }

    public void trackTabView(Station station, String tab, String subpage) {
        audioNowAnalytics.trackTabView(station, tab, subpage);
    }

    /**
     * The time is tagged with the last station id from ApplicationManager. APPLICATION marks
     * foreground time, and trackLoadTime uses SPLASH.
     */
    public void trackAppForegroundTime(long milliseconds) {
        Log.d(TAG, "trackAppForegroundTime " + milliseconds);
        audioNowAnalytics.trackTime(ApplicationManager.getLastStationId(), Event.NameEnum.APPLICATION, milliseconds);
    }

    /**
     * The load time is also passed to AppsFlyer as a load-screen view.
     */
    public void trackLoadTime(long milliseconds) {
        Log.d(TAG, "trackLoadTime " + milliseconds);
        audioNowAnalytics.trackTime(ApplicationManager.getLastStationId(), Event.NameEnum.SPLASH, milliseconds);
        appsFlyerManager.trackLoadScreenView(milliseconds);
    }

    public void trackArticleAudioAction(NewsArticle newsArticle, String url, PlayerEvent playerEvent) {
        voaAnalytics.trackActionArticleAudio(newsArticle, url, playerEvent);
    }

    public void trackViewTap(Station station, String viewId) {
        audioNowAnalytics.trackViewTap(station, viewId);
    }

    /**
     * The ad methods from here on forward only to audioNowAnalytics and are not synchronized.
     */
    public void trackAdImpression(Station station, String eventId, String extraData) {
        audioNowAnalytics.trackAdImpression(station, eventId, extraData);
    }

    public void trackAdClick(Station station, String eventId, String extraData) {
        audioNowAnalytics.trackAdClick(station, eventId, extraData);
    }

    public void trackAdLoad(Station station, String eventId, String extraData) {
        audioNowAnalytics.trackAdLoad(station, eventId, extraData);
    }

    public void trackAdFailed(Station station, String eventId, String extraData, String details) {
        audioNowAnalytics.trackAdFailed(station, eventId, extraData, details);
    }

    public void trackAdRewardSuccess(Station station, String eventId, String extraData) {
        audioNowAnalytics.trackAdRewardSuccess(station, eventId, extraData);
    }

    public void trackAdRewardFailed(Station station, String eventId, String extraData, String details) {
        audioNowAnalytics.trackAdRewardFailed(station, eventId, extraData, details);
    }

    public void trackAdVideoSuccess(Station station, String extraData) {
        audioNowAnalytics.trackAdVideoSuccess(station, extraData);
    }

    public void trackAdVideoDismissed(Station station, String extraData) {
        audioNowAnalytics.trackAdVideoDismissed(station, extraData);
    }

    /**
     * Despite the shared name, this overload calls trackAdViews with an events string. The
     * two-argument trackAdView above sends an ad unit id and a format instead.
     */
    public void trackAdView(Station station, String events, String extraData) {
        audioNowAnalytics.trackAdViews(station, events, extraData);
    }

    public void trackAdDismissed(Station station, String events, String extraData) {
        audioNowAnalytics.trackAdDismissed(station, events, extraData);
    }

    public void trackAutoPlaySetting(boolean enabled) {
        voaAnalytics.trackActionAutoPlay(enabled);
    }
}
