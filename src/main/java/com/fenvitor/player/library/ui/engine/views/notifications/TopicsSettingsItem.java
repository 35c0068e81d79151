/*
 * Secondary switch row for one station notification topic, showing whether TopicsManager currently
 * has that topic subscribed.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.playerlibrary.model.NotificationTopic;

public class TopicsSettingsItem extends SettingsItem {

    private NotificationTopic notificationTopic;


    public TopicsSettingsItem(NotificationTopic notificationTopic, boolean enabled) {
        super(Type.SWITCH, notificationTopic.getName());
        this.notificationTopic = notificationTopic;
        // The switch reflects the subject's current value, kept separate from the enabled flag the
        // caller derives from the station's status.
        this.setState(TopicsManager.getInstance().getTopicSubject(notificationTopic.getId()).getValue());
        this.setEnabled(enabled);
        this.setSecondary(true);
    }

    public NotificationTopic getNotificationTopic() {
        return notificationTopic;
    }
}
