/*
 * Starts the backend around a single test that boots the phone and then polls the backend's
 * statistics endpoint until the first batch arrives. It checks that the first batch carries the
 * app's uid from the default prefs and contains both the splash view and the espn980 station view.
 */
package com.fenvitor.player.library.measurement;

import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's own statistics (splash and station views) are queued and posted to the backend in a batch under the user's uid. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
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
    public void viewsReachTheBackend() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        JsonNode stats = stats();
        // Polls up to 12 more times, with 10 seconds of settling each, and only while the response
        // is still an empty array.
        for (int i = 0; i < 12 && stats.size() == 0; i++) {
            phone.settle(10000);
            stats = stats();
        }

        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null);
        // If nothing arrived, get(0) returns null and the test stops here with a
        // NullPointerException. Only the first batch is inspected.
        assertEquals(uid, stats.get(0).get("uid").asText());
        String events = stats.get(0).get("events").toString();
        // toString() gives compact JSON, so these substring checks depend on the exact field order
        // and on the absence of spaces.
        assertTrue(events, events.contains("{\"timestamp\":") && events.contains("\"name\":\"splash\",\"type\":\"view\""));
        assertTrue(events, events.contains("\"name\":\"station\",\"type\":\"view\",\"stationId\":\"espn980\""));
    }

    /**
     * Each call fetches and parses the whole event list again, with no caching.
     */
    private static JsonNode stats() throws Exception {
        return new ObjectMapper().readTree(new URL("http://127.0.0.1:8089/api/statistics/events"));
    }
}
