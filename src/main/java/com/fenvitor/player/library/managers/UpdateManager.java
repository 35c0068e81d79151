/*
 * Keeps one process-wide instance tied to a single station id and, when asked, starts refreshes of
 * ad configuration, channels, station, layout and application data through the matching managers.
 * initialize must run before getInstance returns a non-null value, and clean sets it back to null.
 * updateData subscribes to each refresh separately and does not combine their results. Most
 * subscriptions only log success or failure; the ads one also re-applies the station's ad configs
 * to the activity.
 */
package com.fenvitor.player.library.managers;

import android.util.Log;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Station;

/**
 * Update stored information (ads, channels, station, layout and application)
 */

public class UpdateManager {

    /**
     * Replaced on every initialize call; null before the first call and after clean.
     */
    private static UpdateManager instance;
    /**
     * Every refresh in updateData is keyed on this id, and it never changes for an instance, so a
     * different station needs a new initialize call.
     */
    private String stationId;

    private static final String TAG = "UpdateManager";

    private UpdateManager(String stationId) {
        this.stationId = stationId;
    }

    public static void initialize(String stationId) {
        instance = new UpdateManager(stationId);
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public static void clean() {
        UpdateManager.instance = null;
    }

    /**
     * app is used only by the ads branch, which needs the activity to set up the station's ad
     * configs.
     */
    public void updateData(SingleScreenActivity app) {
        // re-apply the ad configs of this station on update
        AdsManager.getInstance().getStationConfig(stationId)
                .subscribe(config -> {
                    Log.d(TAG, "Updated ads");
                    // The station is read from StationManager rather than from the config
                    // emission, so whatever station is cached at that moment is used; if none is
                    // cached, ads are not set up again.
                    Station station = StationManager.getInstance().getStation(stationId);
                    if(station!= null) {
                        AdsManager.getInstance().setupStationConfigs(app, station);
                    }
                }, e -> {
                    Log.e(TAG, "Could not handle updating ads...");
                })
        ;

        // Returns nothing here, so this method never learns whether the channel refresh succeeded.
        ChannelsManager.getInstance().updateChannels();

        StationManager.getInstance().getNewStationObservable(stationId)
                .subscribe(station -> {
                    Log.d(TAG, "Updated station");
                }, e -> {
                    Log.e(TAG, "Could not update station...");
                });

        StationManager.getInstance().getNewLayout(stationId)
                .subscribe(layout -> {
                    Log.d(TAG, "Updated layout");
                }, e -> {
                    Log.e(TAG, "Could not update layout...");
                });

        // Trigger an application update
        ApplicationManager.getInstance().updateObservable(false);
        // Subscribes after updateObservable(false) has been called; both callbacks only log.
        ApplicationManager.getInstance().getApplicationObservable()
                .subscribe(application -> {
                    Log.d(TAG, "Updated application");
                }, e -> {
                    Log.e(TAG, "Could not update application...");
                });
    }
}
