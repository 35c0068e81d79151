/*
 * A switch item in the settings list for one station's notifications. Its label is the station
 * name, its state comes from the stored enabled flag and its image is the station logo. It keeps
 * the NotificationByStation record so callers can read it back. StationManager must know the
 * station id, because the looked-up station is used without a null check.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.NotificationByStation;

/**
 * Settings item for disabling/enabling notifications on a per station level
 */
public class NotificationsSettingsItem extends SettingsItem {
    private NotificationByStation notificationByStation;

    public NotificationsSettingsItem(NotificationByStation notificationByStation) {
        super(SettingsItem.Type.SWITCH, StationManager.getInstance().getStation(notificationByStation.getStationId()).getName());

        this.notificationByStation = notificationByStation;
        // The enabled flag is turned into a primitive boolean by BooleanUtil.
        setState(BooleanUtil.getBooleanValue(notificationByStation.getEnabled()));
        setImageUri(StationManager.getInstance().getStation(notificationByStation.getStationId()).getImages().getLogo());
    }

    public NotificationByStation getNotificationByStation() {
        return notificationByStation;
    }
}
