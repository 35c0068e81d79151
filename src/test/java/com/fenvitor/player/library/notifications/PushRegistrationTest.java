package com.fenvitor.player.library.notifications;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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

/** At start the app gets its push token from Instance ID, keeps it in the prefs and registers it with the backend for its user. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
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
    @SuppressWarnings("unchecked")
    public void tokenIsStoredAndRegistered() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Waits up to 30 s for the token to reach the prefs.
        for (int i = 0; i < 30 && prefs.getString("gcm_token", null) == null; i++) phone.settle(1000);
        phone.settle(1000);

        // The stored token must be exactly the one Instance ID returned.
        assertEquals("standin-gcm-token", prefs.getString("gcm_token", null));
        // the backend keeps the token under the user that registered it
        Field users = Backend.class.getDeclaredField("users");
        users.setAccessible(true);
        // users is a private static map in Backend, keyed by uid; the user looked up is the one
        // this app registered.
        ObjectNode user = ((Map<String, ObjectNode>) users.get(null)).get(prefs.getString("uid", null));
        // Exactly one token in the list, so registering must not add it twice.
        assertEquals("[\"standin-gcm-token\"]", user.get("pushTokens").toString());
    }
}
