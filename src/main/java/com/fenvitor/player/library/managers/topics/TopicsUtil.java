/*
 * Finds a station's notification topic by id and gives each topic a display colour from a fixed
 * eight-entry palette, chosen by the topic's position and wrapping round.
 */
package com.fenvitor.player.library.managers.topics;

import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;

public class TopicsUtil {

    private static int[] colors = new int[] {
            0xff1eaaf1,
            0xffe62565,
            0xfff98c24,
            0xff159588,
            0xff9b2fae,
            0xfffabf40,
            0xff1689ce,
            0xff157d16
    };

    /**
     * Returns the first topic whose id equals the given one, or null if none does.
     */
    public static NotificationTopic getNotificationTopic(Station station, String topicId) {
        List<NotificationTopic> topics = station.getNotificationTopics();
        for (NotificationTopic topic :topics) {
            if (topic.getId().equals(topicId))
            {
                return  topic;
            }
        }
        return null;
    }

    /**
     * The colour index is the topic's position in the station list modulo eight, so the tenth
     * topic (index 9) gets colors[1]; an unknown id falls back to colors[0].
     */
    public static int getNotificationTopicColor(Station station, String topicId) {
        List<NotificationTopic> topics = station.getNotificationTopics();
        int index = 0;
        for (NotificationTopic topic :topics) {
            if (topic.getId().equals(topicId)) {
                return  colors[index % colors.length];
            }
            index ++;
        }
        return colors[0];
    }

    /**
     * Same wrap-around for a position the caller already knows.
     */
    public static int getNotificationTopicColor(int topicIndex) {
        return  colors[topicIndex % colors.length];
    }
}
