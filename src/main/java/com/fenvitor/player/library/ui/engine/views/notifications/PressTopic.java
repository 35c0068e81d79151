/*
 * A mutable holder of one notification topic: a display name, the topic id and whether it is
 * active. The fields start null or false until set.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

/**
 * Notification topic of one press category (from NewsPostCategory.getNotificationTopicId()).
 */
public class PressTopic {

    private String name;
    private String topicId;
    private boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
