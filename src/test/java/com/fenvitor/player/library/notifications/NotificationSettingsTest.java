/*
 * Boots the app against the backend this class starts before each test and stops after it. A
 * notification push for the station makes the inbox counter tappable, which leads to the settings
 * screen. There the test flips the station's switch, one station topic and one press category. It
 * then checks that the user record stored by the backend and the app's NotificationManager agree.
 * The user record is found by the uid that the app saved in its default shared preferences.
 */
package com.fenvitor.player.library.notifications;

import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvitor.player.library.managers.notifications.NotificationManager;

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
import static org.junit.Assert.assertTrue;

/** The inbox's settings action lists the station, its topics and press categories; the switches reach the backend. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    /**
     * JUnit creates a new instance for each test method, so no Phone object is shared between
     * tests.
     */
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        // Started before boot so that the requests the app makes at boot find the backend already
        // listening on the harness port.
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void switchesReachTheBackend() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("push type=notification uid=espn980 payload=Hello");
        phone.command("tap new_count");
        phone.command("tap settings");
        // Polls once a second, at most 30 times, until the manager holds a status for the station.
        // Without this, the taps below could land on a screen that is still loading.
        for (int i = 0; i < 30 && NotificationManager.getInstance().getNotificationStatus("espn980") == null; i++) phone.settle(1000);
        phone.settle(1000);
        // Looks up one press category row before any tap, so the taps run against the loaded list.
        phone.find("Game day", false);

        phone.command("tap switch_btn"); // the first switch: the station's notifications
        phone.command("tap Breaking news");
        phone.command("tap Football");

        ObjectNode user = user();
        // path returns a missing node rather than null for an absent key, and asText on it gives
        // an empty string. So a missing entry fails this assertion instead of throwing.
        assertEquals("false", user.get("notifications").path("espn980").asText());
        // The closing quote is part of the match, so a longer id that only starts with this one
        // cannot pass. The list's JSON text is also the failure message.
        assertTrue(user.get("topics").toString(), user.get("topics").toString().contains("\"espn980-breaking\""));
        assertTrue(user.get("topics").toString().contains("\"press-football\""));
        assertEquals(Boolean.FALSE, NotificationManager.getInstance().getNotificationStatus("espn980"));
    }

    /**
     * Reads the backend's private static user map by reflection; get(null) works because the field
     * is static. It returns null if no user is stored under the saved uid.
     */
    @SuppressWarnings("unchecked")
    private static ObjectNode user() throws Exception {
        Field users = Backend.class.getDeclaredField("users");
        users.setAccessible(true);
        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null);
        return ((Map<String, ObjectNode>) users.get(null)).get(uid);
    }
}
