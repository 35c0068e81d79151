/*
 * Records analytics events on the device and uploads them to the player API in batches. Each track
 * method builds a StatisticEvent, and trackEvent stamps it with the current network type and posts
 * it to a handler on a dedicated looper thread. That thread saves each event to Realm and, on a
 * delayed WHAT_SEND message, converts up to SEND_BATCH_SIZE stored events into a Statistic and
 * posts it through Retrofit. Rows are deleted only after a successful response, so unsent events
 * stay stored until a later upload succeeds. Uploads wait for a profile uid and are retried every
 * SEND_INTERVAL after a failure or after a full batch.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Statistic;
import com.fenvitor.playerlibrary.model.Stream;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class AudioNowAnalytics {

    private static final String TAG = "AudioNowAnalytics";

    /**
     * Retrofit client for StatisticsService, whose base URL comes from the an_player_api string
     * resource.
     */
    private ANRetrofit<StatisticsService> retrofit;
    /**
     * Handler on the background looper thread. It is assigned inside that thread, so it is null
     * until the thread has run, and trackEvent drops events while it is null.
     */
    private Handler backgroundHandler;

    /**
     * Message code to save one event; the event itself travels in the message bundle under
     * KEY_EVENT.
     */
    private static final int WHAT_WRITE = 1;
    /**
     * Message code for one upload attempt of at most SEND_BATCH_SIZE events.
     */
    private static final int WHAT_SEND = 2;
    /**
     * Delay before a scheduled upload or retry: 60 * 1000 = 60000 ms, one minute.
     */
    private static final long SEND_INTERVAL = 60 * 1000;
    /**
     * Largest number of events in one upload. A batch of exactly this size causes another upload
     * to be queued.
     */
    private static final int SEND_BATCH_SIZE = 100;
    private static final String KEY_EVENT = "event";

    /**
     * Returns without waiting for the thread it starts, so backgroundHandler may still be null
     * during the first trackEvent calls.
     */
    AudioNowAnalytics(Context context) {

        Log.d(TAG, "init retrofit");
        retrofit = new ANRetrofit.Builder<StatisticsService>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StatisticsService.class)
                .build();

        Log.d(TAG, "init thread");
        // The thread runs its own Looper, so saves and uploads happen one at a time off the
        // caller's thread. Looper.loop() blocks for the rest of the thread's life.
        new Thread() {
            public void run() {
                super.run();

                Looper.prepare();
                // Built after Looper.prepare() on this thread, so the no-argument Handler binds to
                // this thread's looper and handleMessage runs here.
                backgroundHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == WHAT_WRITE) {
                            storeEvent((StatisticEvent) msg.getData().getSerializable(KEY_EVENT));
                        } else if (msg.what == WHAT_SEND) {
                            sendStatistics();
                        }
                    }
                };
                // The first upload attempt is queued 10000 ms after start, whether or not any
                // event has been stored yet.
                backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, 10000);
                Looper.loop();
            }
        }.start();
        Log.d(TAG, "done");
    }

    /**
     * Runs on the background thread and sends at most one batch per call. Without a uid it only
     * reschedules itself. On success it deletes the rows it sent and queues a follow-up only for a
     * full batch. On a failed response it keeps the rows and retries after SEND_INTERVAL.
     */
    private synchronized void sendStatistics() {

        try {
            Log.d(TAG, "Send statistics");
            // Without a profile uid nothing is read or sent. The attempt repeats every
            // SEND_INTERVAL until a uid is available.
            if (TextUtils.isEmpty(ProfileManager.getInstance().getUid())) {
                Log.e(TAG, "No uid set, so postpone sending the statistics");
                if (backgroundHandler != null) {
                    backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
                }
            } else {
                Realm realm = RealmManager.getInstance().getDefaultInstance();
                RealmResults<StatisticEvent> statisticEvents = realm.where(StatisticEvent.class).findAll();
                // With no stored events no new send is queued here; the next storeEvent call
                // queues one.
                if (statisticEvents.size() == 0) {
                    Log.d(TAG, "Could not find any statistic event to sent");
                    return;
                }
                Log.d(TAG, "Found " + statisticEvents.size() + " entries");
                Statistic statistic = buildStatistics(statisticEvents);
                Log.d(TAG, "Send " + statistic.getEvents().size() + " entries");
                for (Event e : statistic.getEvents()) {
                    Log.d(TAG, "Send " + e.getType().name() + " " + e.getName());
                }
                // execute() is synchronous, so this thread blocks until the server answers; an
                // exception from the call lands in the catch below.
                Response response = retrofit.getService().uploadStatisticsEvents(statistic).execute();
                if (response.isSuccessful()) {
                    Log.d(TAG, "delete statistics");
                    realm.beginTransaction();
                    // Deletes one row per sent event, always from the front of the same results
                    // that buildStatistics read from index 0. For example, 250 stored rows send
                    // and delete the first 100 and leave 150.
                    for (int i = 0; i < statistic.getEvents().size(); i++) {
                        StatisticEvent statisticEvent = statisticEvents.first();
                        Log.d(TAG, "Delete " + statisticEvent.getType() + " " + statisticEvent.getName());
                        statisticEvents.deleteFirstFromRealm();
                    }
                    realm.commitTransaction();

                    // schedule a new sending
                    if (backgroundHandler != null && statistic.getEvents().size() == SEND_BATCH_SIZE) {
                        backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
                    }
                } else {
                    Log.e(TAG, "Fail to upload statistics event: " + response.code() + " " + response.message());
                    // On a non-successful response the rows are kept and the whole batch is
                    // retried after SEND_INTERVAL.
                    if (backgroundHandler != null) {
                        backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
                    }
                }
                Log.d(TAG, "Send finished");
            }
        } catch (Exception err) {
            Log.d(TAG, "Error during sending statistics", err);
        }
    }

    /**
     * Copies the event into Realm in its own transaction. If that throws, the error is logged and
     * the event is not stored.
     */
    private synchronized void storeEvent(StatisticEvent statisticEvent) {
        try {
            Log.d(TAG, "storeEvent " + statisticEvent.getType() + " " + statisticEvent.getName());
            Realm realm = RealmManager.getInstance().getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealm(statisticEvent);
            realm.commitTransaction();

            // schedule a new sending
            if (backgroundHandler != null && !backgroundHandler.hasMessages(WHAT_SEND)) {
                backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
            }
        } catch (Exception err) {
            Log.e(TAG, "Could not store statistic event", err);
        }
    }

    public void trackScreenView(Station station, String screen) {
        StatisticEvent event = new StatisticEvent(screen, Event.TypeEnum.VIEW, station);
        trackEvent(event);
    }

    public void trackScreenView(Station station, String screen, String value) {
        StatisticEvent event = new StatisticEvent(screen, Event.TypeEnum.VIEW, station);
        event.setItemId(value);
        trackEvent(event);
    }

    void trackTabView(Station station, String screen, String position) {
        StatisticEvent event = new StatisticEvent("tab", Event.TypeEnum.VIEW, station);
        event.setItemId(screen);
        event.setItemName(position);
        trackEvent(event);
    }

    /**
     * Sets duration only for PAUSE, STOP, ERROR and END; other player events leave it unset. A
     * null stream simply leaves streamId unset.
     */
    void trackPlayerEvent(AnalyticsManager.PlayerEvent action, Station station, Stream stream, long duration) {
        StatisticEvent event = new StatisticEvent(action.name(), Event.TypeEnum.PLAYER, station);
        if (action == AnalyticsManager.PlayerEvent.PAUSE || action == AnalyticsManager.PlayerEvent.STOP || action == AnalyticsManager.PlayerEvent.ERROR || action == AnalyticsManager.PlayerEvent.END) {
            event.setDuration(duration);
            Log.d(TAG, "duration=" + duration);
        }
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        trackEvent(event);
    }

    void trackPlayerAction(Station station, AnalyticsManager.PlayerAction action, String listName) {
        // Delegates with a duration of 0.
        trackPlayerAction(station, action, listName, 0L);
    }

    void trackPlayerAction(Station station, AnalyticsManager.PlayerAction action, String listName, Long duration) {
        StatisticEvent statisticEvent = new StatisticEvent(action.name(), Event.TypeEnum.ACTION, station);
        statisticEvent.setDuration(duration);
        if (listName != null) {
            // The name is lowercased here, and buildStatistics uppercases it to find an
            // Event.ScreenEnum constant. A list name that matches no constant makes valueOf throw
            // at upload time, which aborts that whole send.
            statisticEvent.setScreen(listName.toLowerCase());
        }
        trackEvent(statisticEvent);
    }

    void trackCallAction(Station station, String phoneNumber) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.CALL, Event.TypeEnum.ACTION, station);
        statisticEvent.setPhoneNumber(phoneNumber);
        trackEvent(statisticEvent);
    }

    void trackPollAction(Station station, String pollId) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.POLL_VOTED, Event.TypeEnum.ACTION, station);
        statisticEvent.setItemId(pollId);
        trackEvent(statisticEvent);
    }

    void trackAction(Station station, String name) {
        StatisticEvent statisticEvent = new StatisticEvent(name, Event.TypeEnum.ACTION, station);
        trackEvent(statisticEvent);
    }

    void trackStreamAction(Station station, Stream stream, String action, String context) {
        StatisticEvent statisticEvent = new StatisticEvent(action, Event.TypeEnum.ACTION, station);
        if (stream != null) {
            statisticEvent.setStreamId(stream.getId());
        }
        // The context string is stored as the screen, so at upload it must name an
        // Event.ScreenEnum constant or be null.
        statisticEvent.setScreen(context);
        trackEvent(statisticEvent);
    }

    void trackRecordingAction(Station station, Stream stream) {
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.START_AUDIO_RECORDING, Event.TypeEnum.ACTION, station);
        if (stream != null) {
            statisticEvent.setStreamId(stream.getId());
        }
        trackEvent(statisticEvent);
    }

    void trackDeepLinkAction(Station station, String streamId) {
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.STREAM_DEEP_LINK, Event.TypeEnum.ACTION, station);
        statisticEvent.setStreamId(streamId);
        trackEvent(statisticEvent);
    }

    void trackShareAction(Station station, Stream stream, String action) {
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.SHARE, Event.TypeEnum.ACTION, station);
        statisticEvent.setApplication(action);
        if (stream != null) {
            statisticEvent.setStreamId(stream.getId());
        }
        trackEvent(statisticEvent);
    }

    void trackValueAction(String action, String screen) {
        // The cast picks the constructor overload that takes a String instead of a Station.
        StatisticEvent statisticEvent = new StatisticEvent(action, Event.TypeEnum.ACTION, (String) null);
        // The screen argument goes into the value field, not the screen field, so it needs no
        // ScreenEnum match.
        statisticEvent.setValue(screen);
        trackEvent(statisticEvent);
    }

    void trackSocialAction(Station station, SocialItem item) {
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.SOCIAL, Event.TypeEnum.ACTION, station);
        if (item != null) {
            statisticEvent.setItemId(item.getId());
            statisticEvent.setItemName(item.getName());
        }
        trackEvent(statisticEvent);
    }

    void trackNewsView(Station station, Article article) {
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.NEWS_DETAIL, Event.TypeEnum.VIEW, station);
        if (article != null) {
            statisticEvent.setUrl(article.getWebsite());
            // The source type's enum name is stored lowercased; buildStatistics turns it back into
            // an Event.SourceTypeEnum with valueOf.
            statisticEvent.setSourceType(article.getSource().getType().name().toLowerCase());
        }
        trackEvent(statisticEvent);
    }

    private String getNetworkType() {
        // Uses 0 when AppStateManager has no instance. The switch maps 1 to WIFI, 2 to MOBILE and
        // every other value, including that 0, to NONE.
        int networkType = AppStateManager.getInstance() != null ? AppStateManager.getInstance().getConnectivityType() : 0;
        switch (networkType) {
            case 1:
                return Event.NetworkEnum.WIFI.toString();
            case 2:
                return Event.NetworkEnum.MOBILE.toString();
            default:
                return Event.NetworkEnum.NONE.toString();
        }
    }

    private void trackEvent(StatisticEvent statisticEvent) {
        // The network is captured when the event is tracked, not when it is uploaded.
        statisticEvent.setNetwork(getNetworkType());

        Log.d(TAG, "trackEvent " + statisticEvent.getType() + " " + statisticEvent.getName() + " " + statisticEvent.getNetwork());
        Message message = new Message();
        // The event crosses threads as a Serializable in the message bundle, and handleMessage
        // reads it back under the same KEY_EVENT key.
        message.getData().putSerializable(KEY_EVENT, statisticEvent);
        message.what = WHAT_WRITE;
        // Before the background handler exists the message is never sent, so the event is not
        // recorded.
        if (backgroundHandler != null) {
            backgroundHandler.sendMessage(message);
        }
    }

    /**
     * Converts the first min(size, SEND_BATCH_SIZE) rows, in query order, into API Event objects.
     * Enum-like fields are stored as strings and mapped back by uppercasing and calling valueOf. A
     * string that matches no constant throws IllegalArgumentException, and the catch in
     * sendStatistics then abandons the whole send, leaving every row stored.
     */
    private Statistic buildStatistics(RealmResults<StatisticEvent> statisticEvents) {
        Statistic statistic = new Statistic();
        // The batch timestamp is the upload time, while each event below keeps the timestamp from
        // when it was recorded.
        statistic.setTimestamp(DateUtil.getUTCDate());
        List<Event> eventList = new ArrayList<>();
        for (int i = 0; i < Math.min(statisticEvents.size(), SEND_BATCH_SIZE); i++) {
            Event event = new Event();
            StatisticEvent statisticEvent = statisticEvents.get(i);
            event.setTimestamp(statisticEvent.getTimestamp());
            if (!StringUtil.isStringEmpty(statisticEvent.getName())) {
                // Locale.ROOT makes the uppercasing independent of the device language. The name
                // is skipped when it is empty, but the type below is always converted.
                event.setName(Event.NameEnum.valueOf(statisticEvent.getName().toUpperCase(Locale.ROOT)));
            }
            event.setType(Event.TypeEnum.valueOf(statisticEvent.getType().toUpperCase(Locale.ROOT)));
            event.setStationId(statisticEvent.getStationId());
            event.setDuration(statisticEvent.getDuration());
            event.setItemName(statisticEvent.getItemName());
            event.setItemId(statisticEvent.getItemId());
            event.setStreamId(statisticEvent.getStreamId());
            event.setApplication(statisticEvent.getApplication());
            event.setItemId(statisticEvent.getItemId());
            event.setPhoneNumber(statisticEvent.getPhoneNumber());
            event.setUrl(statisticEvent.getUrl());
            event.setValue(statisticEvent.getValue());
            event.setReferer(statisticEvent.getReferrer());
            event.setMessage(statisticEvent.getMessage());
            event.setMessageDetails(statisticEvent.getMessageDetails());
            // Network, source type and screen are converted only when they are non-null, so events
            // that never set them upload without those fields.
            if (statisticEvent.getNetwork() != null) {
                event.setNetwork(Event.NetworkEnum.valueOf(statisticEvent.getNetwork().toUpperCase(Locale.ROOT)));
            }
            if (statisticEvent.getSourceType() != null) {
                event.setSourceType(Event.SourceTypeEnum.valueOf(statisticEvent.getSourceType().toUpperCase(Locale.ROOT)));
            }
            if (statisticEvent.getScreen() != null) {
                event.setScreen(Event.ScreenEnum.valueOf(statisticEvent.getScreen().toUpperCase(Locale.ROOT)));
            }
            eventList.add(event);
        }
        statistic.setEvents(eventList);

        return statistic;
    }

    void trackInstallAction(Referrer referrer) {

        // The install event has no station. When a referrer is present, its value, station id and
        // stream id are copied in.
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.INSTALL, Event.TypeEnum.ACTION, (String) null);
        if (referrer != null) {
            statisticEvent.setReferrer(referrer.getValue());
            statisticEvent.setStationId(referrer.getStationId());
            statisticEvent.setStreamId(referrer.getStreamId());
            Log.d(TAG, "trackInstallAction " + statisticEvent.getReferrer() + " " + statisticEvent.getStationId() + " " + statisticEvent.getStreamId());
        }
        trackEvent(statisticEvent);
    }

    void trackSmartNewsView(Station station, NewsArticle article) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.SMART_NEWS_DETAIL, Event.TypeEnum.VIEW, station);
        if (article != null) {
            statisticEvent.setUrl(article.getLink());
            statisticEvent.setSourceType(article.getSourceType());
        }
        trackEvent(statisticEvent);
    }

    void trackSmartNewsOpenLink(Station station, NewsArticle article) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.SMART_NEWS, Event.TypeEnum.ACTION, station);
        if (article != null) {
            statisticEvent.setItemId(article.getId());
            statisticEvent.setItemName(article.getTitle());
        }
        trackEvent(statisticEvent);
    }

    void trackError(Event.NameEnum name, Station station, String message, String messageDetails) {
        Log.d(TAG, "trackError " + name + " " + (station != null ? station.getId() : "-") + " " + message + " " + messageDetails);
        StatisticEvent statisticEvent = new StatisticEvent(name, Event.TypeEnum.ERROR, station);
        statisticEvent.setMessage(message);
        statisticEvent.setMessageDetails(messageDetails);
        trackEvent(statisticEvent);
    }

    void trackWebAppView(Station station, String url) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.WEBAPP, Event.TypeEnum.VIEW, station);
        statisticEvent.setUrl(url);
        trackEvent(statisticEvent);
    }

    void trackWebLinkView(Station station, String url) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.WEBLINK, Event.TypeEnum.VIEW, station);
        statisticEvent.setUrl(url);
        trackEvent(statisticEvent);
    }

    /**
     * Field mapping for web app actions: id goes to application, title to itemId, url to value and
     * category to message.
     */
    void trackWebAppAction(Station station, String id, String title, String url, String category) {
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.WEBAPP, Event.TypeEnum.ACTION, station);
        statisticEvent.setApplication(id);
        statisticEvent.setItemId(title);
        statisticEvent.setValue(url);
        statisticEvent.setMessage(category);
        trackEvent(statisticEvent);
    }

    void trackChatEvent(Station station, String streamId, String chatId, Event.NameEnum name, Event.ScreenEnum screen) {
        StatisticEvent statisticEvent = new StatisticEvent(name, Event.TypeEnum.ACTION, station);
        // streamId goes to itemName and chatId to itemId. The screen is stored through toString
        // and converted back in buildStatistics.
        statisticEvent.setItemName(streamId);
        statisticEvent.setItemId(chatId);
        if (screen != null) {
            statisticEvent.setScreen(screen.toString());
        }
        trackEvent(statisticEvent);
    }

    void trackChatEvent(Station station, String streamId, String chatId, String text, Event.NameEnum name, Event.ScreenEnum screen) {
        StatisticEvent statisticEvent = new StatisticEvent(name, Event.TypeEnum.ACTION, station);
        statisticEvent.setItemName(streamId);
        statisticEvent.setItemId(chatId);
        statisticEvent.setValue(text);
        if (screen != null) {
            statisticEvent.setScreen(screen.toString());
        }
        trackEvent(statisticEvent);
    }

    void trackChatView(Station station, String streamId, String chatId) {
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.CHAT_LIST, Event.TypeEnum.VIEW, station);
        statisticEvent.setItemName(streamId);
        statisticEvent.setItemId(chatId);
        trackEvent(statisticEvent);
    }

    void trackSmsAuthView() {
        // An empty string is passed to the constructor's String argument, where most other calls
        // pass a Station.
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.SMS_AUTH, Event.TypeEnum.VIEW, "");
        trackEvent(statisticEvent);
    }

    void trackRewardPopupView(String rewardName) {
        // The reward name goes into the constructor's String argument, not into a separate field.
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.REWARD_POPUP, Event.TypeEnum.VIEW, rewardName);
        trackEvent(statisticEvent);
    }

    void trackAdView(String adId, String streamId) {
        // The ad id goes into the constructor's String argument, and the stream id goes into
        // itemId.
        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.AD_VIEW, Event.TypeEnum.VIEW, adId);
        statisticEvent.setItemId(streamId);
        trackEvent(statisticEvent);
    }

    void trackSmsAuthOK() {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.SMS_AUTH_OK, Event.TypeEnum.ACTION, "");
        trackEvent(statisticEvent);
    }

    void trackSmsAuthCancel() {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.SMS_AUTH_CANCEL, Event.TypeEnum.ACTION, "");
        trackEvent(statisticEvent);
    }

    void trackSmsAuthError(String error, String message) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.SMS_AUTH, Event.TypeEnum.ERROR, "");
        statisticEvent.setMessage(error);
        statisticEvent.setMessageDetails(message);
        trackEvent(statisticEvent);
    }

    void trackSleepTimeAction(Station station, String minutes) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.SLEEP_TIMER, Event.TypeEnum.ACTION, station);
        statisticEvent.setValue(minutes);
        trackEvent(statisticEvent);
    }

    void trackAlarmAction(Station station, Event.NameEnum name, String alarmId) {

        StatisticEvent statisticEvent = new StatisticEvent(name, Event.TypeEnum.ACTION, station);
        statisticEvent.setValue(alarmId);
        trackEvent(statisticEvent);
    }

    void trackNotificationOpened(Station station, String messageId) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.PUSH_OPEN_APP, Event.TypeEnum.ACTION, station);
        statisticEvent.setItemId(messageId);
        trackEvent(statisticEvent);
    }

    void trackPurchaseAction(Station station, Event.NameEnum name) {

        StatisticEvent statisticEvent = new StatisticEvent(name, Event.TypeEnum.ACTION, station);
        trackEvent(statisticEvent);
    }

    void trackTime(String activity, Event.NameEnum name, long time) {
        // The activity goes into the constructor's String argument, and the time is stored as the
        // duration.
        StatisticEvent statisticEvent = new StatisticEvent(name, Event.TypeEnum.TIME, activity);
        statisticEvent.setDuration(time);
        trackEvent(statisticEvent);
    }

    void trackViewTap(Station station, String viewId) {

        StatisticEvent statisticEvent = new StatisticEvent(Event.NameEnum.VIEW_TAP, Event.TypeEnum.ACTION, station);
        statisticEvent.setItemId(viewId);
        trackEvent(statisticEvent);
    }

    void trackAdImpression(Station station, String networkName, String placementId) {
        // The ad helpers below all go through trackAd. Only the failure variants pass error text,
        // and the video variants pass no placement.
        trackAd(station, networkName, Event.NameEnum.AD_IMPRESSION, null, placementId);
    }

    void trackAdClick(Station station, String networkName, String placementId) {
        trackAd(station, networkName, Event.NameEnum.AD_CLICK, null, placementId);
    }

    void trackAdLoad(Station station, String networkName, String placementId) {
        trackAd(station, networkName, Event.NameEnum.AD_LOAD, null, placementId);
    }

    void trackAdFailed(Station station, String networkName, String error, String placementId) {
        trackAd(station, networkName, Event.NameEnum.AD_LOAD_FAILURE, error, placementId);
    }

    void trackAdRewardSuccess(Station station, String networkName, String placementId) {
        trackAd(station, networkName, Event.NameEnum.AD_REWARD, null, placementId);
    }

    void trackAdRewardFailed(Station station, String networkName, String error, String placementId) {
        trackAd(station, networkName, Event.NameEnum.AD_REWARD_FAILED, error, placementId);
    }

    void trackAdVideoSuccess(Station station, String networkName) {
        trackAd(station, networkName, Event.NameEnum.AD_VIDEO, null, null);
    }

    void trackAdVideoDismissed(Station station, String networkName) {
        trackAd(station, networkName, Event.NameEnum.AD_VIDEO_DISMISSED, null, null);
    }

    void trackAdViews(Station station, String networkName, String placementId) {
        trackAd(station, networkName, Event.NameEnum.AD_VIEW, null, placementId);
    }

    /**
     * The ad type is passed in the slot that the other ad helpers use for the placement id, so
     * both end up in the value field.
     */
    void trackAdDismissed(Station station, String networkName, String adType) {
        trackAd(station, networkName, Event.NameEnum.AD_DISMISSED, null, adType);
    }

    /**
     * Field mapping for every ad event: networkName goes to itemId, value (the error text or null)
     * goes to message, and adType (a placement id or an ad type) goes to value.
     */
    private void trackAd(Station station, String networkName, Event.NameEnum adName, String value, String adType) {
        StatisticEvent statisticEvent = new StatisticEvent(adName, Event.TypeEnum.AD, station);
        statisticEvent.setItemId(networkName);
        statisticEvent.setMessage(value);
        statisticEvent.setValue(adType);
        trackEvent(statisticEvent);
    }

}
