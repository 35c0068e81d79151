/*
 * Toggles Follow on a channel page twice and checks, after each tap, both the button's label and
 * the backend user's topics. The topics are read as JSON text from the backend's users map by
 * reflection.
 */
package com.fenvitor.player.library.programs;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Follow on a channel page subscribes the user to the channel's topic; Unfollow removes it. */
@RunWith(RobolectricTestRunner.class)
public class FollowChannelTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void followAndUnfollow() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        Programs.openProgramsList(phone);
        Programs.tap(phone, "The Drive Podcast");

        // Programs.tap climbs from the matched view to its nearest clickable ancestor and settles
        // afterwards, so the label and topics can be checked right after it.
        Programs.tap(phone, "channel_follow");
        assertEquals("Unfollow", followText());
        // The id is matched with its quotes, so only a whole string element counts; an entry such
        // as "espn980-podcasts-x" would not match.
        assertTrue(topics().contains("\"espn980-podcasts\""));

        // The same toggle tapped again must undo the follow on both the label and the backend.
        Programs.tap(phone, "channel_follow");
        assertEquals("Follow", followText());
        assertFalse(topics().contains("\"espn980-podcasts\""));
    }

    private String followText() {
        // Looks for the label by its id name inside detailContent; Programs.find skips views that
        // are not shown.
        return ((TextView) Programs.find(phone.find("detailContent", false), "channel_follow_text")).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static String topics() throws Exception {
        Field users = Backend.class.getDeclaredField("users");
        users.setAccessible(true);
        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null);
        // A uid missing from the map makes get(uid) return null and the test end with an NPE.
        return ((Map<String, ObjectNode>) users.get(null)).get(uid).get("topics").toString();
    }
}
