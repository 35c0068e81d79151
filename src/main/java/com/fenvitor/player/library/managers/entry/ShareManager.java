/*
 * Builds share links and share texts for streams and stations from string resources, the current
 * station and the current language. It also opens the system share chooser for a stream.
 * initialize must run before getInstance returns an instance.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.Intent;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

public class ShareManager {
    private static ShareManager instance;
    private Context context;
    private String shareURL;

    public static ShareManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new ShareManager(context);
    }

    private ShareManager(Context context) {
        // The base link is the share URL resource followed by the application name resource; query
        // parameters are added for each share.
        shareURL = context.getString(R.string.an_cfg_share_url) + context.getString(R.string.cfg_application_name);
        this.context = context;
    }

    public String getShareURL(Stream stream) {
        // Gives, for example, base?stationId=s1&streamId=42&referrer=shareStream&lang=en, with the
        // language taken from LocalizationManager.
        return shareURL + "?stationId=" + StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId() + "&streamId=" + stream.getId() + "&referrer=shareStream&lang=" + LocalizationManager.getInstance().getLanguage();
    }

    public String getShareURL(Station station) {
        return shareURL + "?stationId=" + station.getId() + "&referrer=shareStation&lang=" + LocalizationManager.getInstance().getLanguage();
    }


    /**
     * Chooses the live or recorded template and replaces every %@ with the station name.
     */
    public String getShareMessage(Stream stream) {
        //Share stream
        return (stream.getLive() ? StringsManager.getInstance().getString(R.string.an_share_live_content) : StringsManager.getInstance().getString(R.string.an_share_record_content))
                .replace("%@", StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getName());
    }

    public String getShareMessage(Station station) {
        //Share station
        return StringsManager.getInstance().getString(R.string.an_share_station_content).replace("%@", station.getName());
    }

    public void shareStream(Stream stream) {
        AnalyticsManager.getInstance().trackShareAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream, null);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The message and the link are joined by a space into one plain-text extra.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage(stream) + " " + getShareURL(stream));
        Intent i = Intent.createChooser(sendIntent, StringsManager.getInstance().getString(R.string.an_share_dialog_title));
        // Needed because context need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
