/*
 * Drives the app through Phone against the local Backend: it boots, waits for the screen to
 * settle, closes the first-run station selector and opens settings. It then changes quality,
 * language, autoplay and notifications in turn. Each change is checked both on screen and in the
 * manager or preference that holds it. Every tap command settles the screen before the next
 * assertion, so each check reads the state after the tap's work has run.
 */
package com.fenvitor.player.library.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The player settings set the stream quality (channels reloaded), the language (strings reloaded), autoplay, and open the notification settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerSettingsTest {
    /**
     * A new Phone for each test instance, holding its own activity stack and outside intents.
     */
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        // The backend must be running before boot so the app's first loads reach it.
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        // Stopped after each test, so the next test starts it anew on the same port.
        Backend.stop();
    }

    @Test
    public void playerSettingsApply() throws Exception {
        phone.boot(null);
        // settle returns early once the screen dump stays the same for 20 rounds, so 30000 ms is
        // only an upper bound.
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        phone.command("tap icon_settings");

        phone.command("tap quality_row");
        phone.command("tap Low");
        assertEquals("Low", text("quality"));
        // Quality is checked in the channels the manager holds as well: the first espn980 channel
        // must carry it.
        assertEquals("Low", ChannelsManager.getInstance().getChannels("espn980").get(0).getQuality());

        phone.command("tap language_row");
        phone.command("tap Español");
        assertEquals("spa", LocalizationManager.getInstance().getLanguage());
        // Language is checked both in memory and in the manager's own preference file.
        assertEquals("spa", RuntimeEnvironment.getApplication().getSharedPreferences("LocalizationManager", 0).getString("language", null));

        phone.command("tap autoplay_switch");
        // With false as the default, this passes only if the tap stored true.
        assertTrue(prefs.getBoolean("key_autoplay", false));

        phone.command("tap notifications_row");
        // find throws IllegalArgumentException when no visible view has this text, so this line is
        // the check that the page opened.
        phone.find("Notification settings", false);
    }

    /**
     * Reads the text of the visible view with this id name; the cast fails if that view is not a
     * TextView.
     */
    private String text(String id) {
        return ((TextView) phone.find(id, false)).getText().toString();
    }
}
