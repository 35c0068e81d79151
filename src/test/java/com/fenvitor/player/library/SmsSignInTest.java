/*
 * Starts the app with the stored start counter already raised, so the station asks for a phone
 * sign-in. The test then checks the Skip countdown, checks that Continue closes the dialog, and
 * asks the local backend for the profile to see the entered number. Backend.start runs before each
 * test and Backend.stop after it, so the server on Phone.PORT runs only while the device is in
 * use.
 */
package com.fenvitor.player.library;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** From the start the application's smsAuth names, the station asks for a phone sign-in; Skip counts down, Continue signs in and sends the number to the profile. */
@RunWith(RobolectricTestRunner.class)
public class SmsSignInTest {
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
    public void signInWallFromTheFourthStart() throws Exception {
        // The counter is written and committed before boot, so the start that follows reads the
        // raised value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("player.key_start_app_counter", 3).commit(); // the data's smsAuth asks after 3 starts
        phone.boot(null);
        phone.settle(30000);
        // Between this check and the next, the count falls from 2 to 1 across one Skip and the
        // following station selection.
        assertEquals("Skip (2) ", ((TextView) phone.find("skipBtn", false)).getText().toString());
        phone.command("tap skipBtn");
        phone.command("tap ESPN 630");
        assertEquals("Skip (1) ", ((TextView) phone.find("skipBtn", false)).getText().toString());

        phone.command("tap continueBtn");
        // Continue must remove the fragment tagged dialog.
        assertNull(phone.top().getFragmentManager().findFragmentByTag("dialog"));
        HttpURLConnection profile = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/auth/profile").openConnection();
        // The profile request names the user by the uid the app stored at registration, sent in
        // the Accept-User header.
        profile.setRequestProperty("Accept-User", prefs.getString("uid", null));
        assertEquals("+15555550100", new ObjectMapper().readTree(profile.getInputStream()).path("phoneNumber").asText());
    }
}
