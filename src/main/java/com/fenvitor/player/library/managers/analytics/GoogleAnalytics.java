/*
 * Reports app usage to Google Analytics, sending every event and screen view to two trackers: one
 * for the configured app property and one for a global property, both tagged with the app name and
 * user id. setAnalyticsId replaces both trackers; the constructor calls it, so both exist before
 * any track method runs. The public track methods turn stations, streams and UI actions into
 * category, action and label strings and pass them to trackEvent or trackScreenView. Player events
 * are labelled with a media type that getType picks from the stream's format and live flag.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.DataManager;
import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalytics {
    private static final String TAG = GoogleAnalytics.class.getSimpleName();

    private com.google.android.gms.analytics.GoogleAnalytics analytics;
    private Tracker tracker;
    private Tracker globalTracker;
    private String globalId;
    private String appId;
    /**
     * Indexed by getType: the two audio labels come first, then the two video labels, with live
     * before recorded in each pair.
     */
    private String[] types = {"Audio - Live", "Audio - Rec", "Video - Live", "Video - Rec"};

    public GoogleAnalytics(Context context) {
        Log.d(TAG, "construct");

        this.analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        this.appId = context.getString(R.string.cfg_application_name);
        this.globalId = context.getString(R.string.cfg_google_analytics_global);
        setAnalyticsId(context.getString(R.string.cfg_google_analytics));

        Log.d(TAG, "/construct");

    }

    // 0 Audio Live, 1 Audio Recording, 2 Video Live, 3 Video Recording
    private String getType(Stream stream) {
        // MP4, MPG and YOUTUBE streams start at video slot 2, and every other type starts at audio
        // slot 0. A non-live stream moves up one slot, so a recorded MP4 gives index 3, "Video -
        // Rec".
        int index = 0;
        switch (stream.getType()) {
            case MP4:
            case MPG:
            case YOUTUBE:
                index = 2;
                break;
        }
        if (!stream.getLive())
            index++;
        return types[index];
    }

    /**
     * Only END, PAUSE and STOP (two events each, with station and type swapped between action and
     * label) and ERROR (one event) are reported. Any other event, PLAY included, sends nothing.
     * The time argument becomes the event value.
     */
    public void trackPlayerEvent(AnalyticsManager.PlayerEvent event, Station station, Stream stream, long time) {
        if (event == AnalyticsManager.PlayerEvent.END || event == AnalyticsManager.PlayerEvent.PAUSE || event == AnalyticsManager.PlayerEvent.STOP) {
            trackEvent("Player-Type", getType(stream), station.getName() + " - " + stream.getName(), time);
            trackEvent("Player-Station", station.getName(), getType(stream) + " - " + stream.getName(), time);
        } else if (event == AnalyticsManager.PlayerEvent.ERROR) {
            trackEvent("Error-Stream", station.getName(), getType(stream) + " - " + stream.getName(), time);
        }
    }

    public void trackSocialEvent(Station station, String source) {
        trackEvent("Social-Station", station.getName(), source, 0);
        trackEvent("Social-Name", source, station.getName(), 0);
    }

    /**
     * Uses the name that Actions derives from the item's URL, and falls back to the item's own
     * name when that is null.
     */
    public void trackSocialEvent(Station station, SocialItem item) {
        String sourceName = Actions.getActionName(item.getUrl());
        if (sourceName == null) sourceName = item.getName();
        trackSocialEvent(station, sourceName);
    }


    /**
     * Each hit is built twice, identically, once per tracker, so both properties receive the same
     * category, action, label and value.
     */
    private void trackEvent(String category, String action, String label, long value) {
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());

        globalTracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
    }

    /**
     * Replaces both trackers, including the global one, whose id does not depend on the argument.
     * Each gets the app id, advertising id collection and the "&uid" field. The user id is read at
     * this moment, so a later change in DataManager is only picked up when this runs again.
     */
    public void setAnalyticsId(String id) {
        Log.d(TAG, "setId app");
        this.tracker = analytics.newTracker(id);
        tracker.setAppId(appId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.set("&uid", DataManager.getInstance().getUserId());

        Log.d(TAG, "setId global");
        this.globalTracker = analytics.newTracker(globalId);
        globalTracker.setAppId(appId);
        globalTracker.enableAdvertisingIdCollection(true);
        globalTracker.set("&uid", DataManager.getInstance().getUserId());

    }

    public void trackCallEvent(Station station, String number) {
        trackEvent("CallToListen", station.getName(), number, 0);
    }

    public void trackDownloadEvent(Stream stream) {
        // The action is the name of the station that owns the stream's channel, looked up through
        // StationManager.
        trackEvent("Download", StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getName(), stream.getName(), 0);
    }

    /**
     * The screen name is set on each tracker before its hit is sent, and it stays set for that
     * tracker's later hits.
     */
    public void trackScreenView(String name) {
        tracker.setScreenName(name);
        globalTracker.setScreenName(name);

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        globalTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackScreenView(AnalyticsManager.ScreenName name) {
        trackScreenViewCapitalize(name.name());
    }


    /**
     * Drops underscores and upper-cases the first character and each character after an
     * underscore, leaving the rest as is. "now_playing" becomes "NowPlaying", while "NOW_PLAYING"
     * becomes "NOWPLAYING".
     */
    public void trackScreenViewCapitalize(String name) {
        StringBuilder sb = new StringBuilder();
        boolean nextUpper = true;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == '_') {
                nextUpper = true;
            } else if (nextUpper) {
                sb.append(name.toUpperCase().charAt(i));
                nextUpper = false;
            } else {
                sb.append(name.charAt(i));
            }
        }
        trackScreenView(sb.toString());
    }

    /**
     * Same conversion as trackScreenViewCapitalize, but the result is returned instead of sent.
     */
    public String convertEventName(String name) {
        StringBuilder sb = new StringBuilder();
        boolean nextUpper = true;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == '_') {
                nextUpper = true;
            } else if (nextUpper) {
                sb.append(name.toUpperCase().charAt(i));
                nextUpper = false;
            } else {
                sb.append(name.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * The label joins the station and stream ids. "s1" and "x9" give "s1 - x9", a station alone
     * gives "s1", and a stream alone gives " - x9". With no referrer, the event is sent with a
     * null action and label.
     */
    public void trackInstallEvent(Referrer ref) {
        if (ref != null)
            trackEvent("Install", ref.getValue(), (ref.getStationId() != null ? ref.getStationId() : "") + ((ref.getStreamId() != null) ? " - " + ref.getStreamId() : ""), 0);
        else
            trackEvent("Install", null, null, 0);
    }

    public void trackShareEvent(Station station, Stream stream, String target) {
        trackEvent("Share", (station != null) ? station.getName() : "null" + ((stream != null) ? " - " + stream.getName() : ""), target, 0);

    }

    /**
     * Any action other than share_dialog_yes is reported as "fb_dialog_no".
     */
    public void trackShareDialogEvent(Station station, AnalyticsManager.Action event) {
        String value = null;
        if (event == AnalyticsManager.Action.share_dialog_yes)
            value = "fb_dialog_yes";
        else
            value = "fb_dialog_no";
        trackEvent("Share", station.getName(), value, 0);
    }

    public void trackOpenSmartNewsArticleEvent(Station station, NewsArticle newsArticle) {
        trackEvent("SmartNewsArticle", station.getName(), newsArticle.getId(), 0);
    }

    public void trackWebAppView(String source) {
        trackScreenView("WebApp " + source);
    }

    public void trackWebLinkView(String source) {
        trackScreenView("WebLink " + source);
    }

    /**
     * The event name becomes the category. Null parts become empty strings, so section "home" with
     * no action or item gives "home -  - ".
     */
    public void trackWebAppEvent(Station station, String name, String section, String action, String item) {
        trackEvent(name, station.getName(), (section == null ? "" : section) + " - " + (action == null ? "" : action) + " - " + (item == null ? "" : item), 0);
    }

    /**
     * Only the three chat names below are reported; any other name sends nothing.
     */
    public void trackChatEvent(Station station, Event.NameEnum name, String source) {
        String nameString = null;
        if (name == Event.NameEnum.CHAT_COMMENT) {
            nameString = "ChatComment";
        } else if (name == Event.NameEnum.CHAT_LOGIN) {
            nameString = "ChatLogin";
        } else if (name == Event.NameEnum.CHAT_REPORT_COMMENT) {
            nameString = "ChatReportComment";
        }

        if (nameString != null)
            trackEvent(nameString, station.getName(), source, 0);
    }

    public void trackSleepTimer(Station station, String value) {
        trackEvent("SleepTimer", station.getName(), value, 0);
    }

    /**
     * The caller's string is used as the category; nothing is sent when it or the station is null.
     */
    public void trackAlarm(Station station, String onEnabled, String source) {
        if (onEnabled != null && station != null)
            trackEvent(onEnabled, station.getName(), source, 0);
    }

    /**
     * The action string becomes the category and the label is null; nothing is sent when the
     * action or the station is null.
     */
    public void trackPurchaseAction(Station station, String action) {
        if (action != null && station != null)
            trackEvent(action, station.getName(), null, 0);
    }
}
