/*
 * Boots the app from the launcher against the stub backend and checks where the start ends: on
 * SingleScreenActivity for station espn980, with a uid stored in the default preferences and the
 * station's name on screen. The 30-second settle gives registration and application loading time
 * to finish before any assertion runs.
 */
package com.fenvitor.player.library;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launcher starts the app, which registers a user, loads the application and opens the first station's screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void launcherOpensTheFirstStation() throws Exception {
        phone.boot(null);
        phone.settle(30000);

        Activity top = phone.top();
        assertTrue(top instanceof SingleScreenActivity);
        // The station id reaches the activity as an intent extra under KEY_STATION_ID.
        assertEquals("espn980", top.getIntent().getStringExtra(SingleScreenActivity.KEY_STATION_ID));
        // A stored uid shows that registration with the backend completed.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null));
        assertEquals("ESPN 980", ((TextView) phone.find("name", false)).getText().toString());
    }
}
