/*
 * Starts the backend around a test that boots the phone and then delivers an INSTALL_REFERRER
 * broadcast to the app's own package. It polls the backend's statistics until an install event
 * shows up. It then checks the referrer in three places: the default prefs, the install event, and
 * the profile the backend returns for the app's uid.
 */
package com.fenvitor.player.library.measurement;

import android.content.Intent;
import android.preference.PreferenceManager;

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

/** The Play Store's INSTALL_REFERRER broadcast is kept in the prefs, sent with the profile and as the INSTALL statistic. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    /**
     * Holds '=' and '&', and all three checks compare it verbatim, so it must arrive unchanged in
     * each place.
     */
    private static final String REFERRER = "utm_source=google&utm_campaign=spring";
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
    public void referrerIsStoredAndSent() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        // setPackage limits the broadcast to the app under test.
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("referrer", REFERRER);
        RuntimeEnvironment.getApplication().sendBroadcast(install);
        String stats = "";
        // Polls at most 12 times, with 10 seconds of settling each, which is up to 120 seconds of
        // device time, and stops once "install" appears. If it never appears, the assertion below
        // fails and shows the last response.
        for (int i = 0; i < 12 && !stats.contains("\"install\""); i++) {
            phone.settle(10000);
            stats = new ObjectMapper().readTree(new URL("http://127.0.0.1:8089/api/statistics/events")).toString();
        }

        assertEquals(REFERRER, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("referrer", null));
        // The event spells its field "referer", while the prefs and the profile use "referrer";
        // each check matches the spelling in use. The compact JSON requires name, type and referer
        // to appear in that order.
        assertTrue(stats, stats.contains("\"name\":\"install\",\"type\":\"action\",\"referer\":\"" + REFERRER + "\""));
        // the profile as the backend keeps it, asked for as the app's user
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:8089/api/auth/profile").openConnection();
        // The Accept-User header tells the backend which user's profile to return. path() gives a
        // missing node whose asText() is "", so a missing field fails as a mismatch rather than a
        // NullPointerException.
        c.setRequestProperty("Accept-User", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null));
        assertEquals(REFERRER, new ObjectMapper().readTree(c.getInputStream()).path("referrer").asText());
    }
}
