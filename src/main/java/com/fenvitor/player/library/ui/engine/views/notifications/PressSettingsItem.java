/*
 * Secondary switch row for one press topic, whose on/off state mirrors the topic's current
 * TopicsManager subscription.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;

public class PressSettingsItem extends SettingsItem {

    private PressTopic notificationTopic;

    public PressSettingsItem(PressTopic notificationTopic, boolean enabled) {
        super(Type.SWITCH, notificationTopic.getName());
        this.notificationTopic = notificationTopic;
        // State comes from the live subject while enabled is the caller's flag, so the two can
        // differ.
        this.setState(TopicsManager.getInstance().getTopicSubject(notificationTopic.getTopicId()).getValue());
        this.setEnabled(enabled);
        this.setSecondary(true);
    }

    public PressTopic getNotificationTopic() {
        return notificationTopic;
    }
}
