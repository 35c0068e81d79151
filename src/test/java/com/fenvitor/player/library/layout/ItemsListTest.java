/*
 * Runs with native graphics and a fixed 360×640 dp screen. It sets a first-run preference before
 * boot, then opens the left menu twice by posting "open_left_menu" on GeneralActionBus. Each time
 * it taps through a row and checks the opened page's title view and one of its items.
 */
package com.fenvitor.player.library.layout;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;

/** The items_list menu: a CHANNEL row opens the channel's episodes, a group expands and its CATEGORY row opens the press category. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ItemsListTest {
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
    public void menuRowsOpenChannelAndCategory() throws Exception {
        // Committed before boot so the app reads it at startup. With it false, the test does not
        // need the "tap ESPN 980" step that the other tests use to close the first-run station
        // selector.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("single_screen_first_run", false).commit();
        phone.boot(null);
        phone.settle(30000);

        // The menu is opened through the action bus instead of a tap, and the 3-second settle lets
        // it appear before its rows are tapped.
        GeneralActionBus.getInstance().post("open_left_menu");
        phone.settle(3000);
        phone.command("tap The Drive Podcast");
        assertEquals("The Drive Podcast", ((TextView) phone.find("title", false)).getText().toString());
        // There is no assert here: the episode title is expected to be found, and find fails
        // otherwise.
        phone.find("The Drive, episode 45", false);
        // Going back returns from the channel page, so the menu can be posted again from the main
        // screen.
        phone.command("back");

        GeneralActionBus.getInstance().post("open_left_menu");
        phone.settle(3000);
        // The first tap expands the News group; only then can its Football category row be tapped.
        phone.command("tap News");
        phone.command("tap Football");
        assertEquals("Football", ((TextView) phone.find("title", false)).getText().toString());
        phone.find("Quarterback cleared to play Sunday", false);
    }
}
