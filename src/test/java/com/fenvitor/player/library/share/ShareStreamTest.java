package com.fenvitor.player.library.share;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A day after first use the station screen asks to share the app, shared through Facebook; the player's share
 * button opens the system chooser with the stream's link. */
@RunWith(RobolectricTestRunner.class)
public class ShareStreamTest {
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
    public void shareOpensTheChooser() throws Exception {
        // the app was first used two days ago: the station screen asks to share the app (Facebook share)
        SharedPreferences appShare = RuntimeEnvironment.getApplication().getSharedPreferences("AppShareManager", 0);
        // 2 * 24 * 3600 * 1000 ms = 172,800,000 ms, two days back, past the one-day wait for the
        // share prompt.
        appShare.edit().putLong("last", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        phone.boot(null);
        phone.settle(30000);
        // The prompt must show at boot, before the station selector is closed.
        phone.find("Do you like the app? Share it with your friends.", false);
        phone.command("tap Yes");
        // The Yes tap stores "shared", so the prompt is answered.
        assertTrue(appShare.getBoolean("shared", false));
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it

        phone.command("tap mini_button_expand");
        phone.command("tap share_button");

        // phone.outside collects intents sent out of the app; the latest must be the chooser.
        assertFalse(phone.outside.isEmpty());
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // String.valueOf gives "null" for a missing text, so the assertion prints it instead of
        // throwing.
        String text = String.valueOf(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(text, text.contains("stationId=espn980") && text.contains("streamId="));
    }
}
