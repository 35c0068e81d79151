/*
 * Checks how Back is routed on the station screen, step by step within one activity: first the
 * expanded player panel, then pages pushed from the settings icon and from the left menu, and last
 * the exit dialog. The player and the left menu are opened by posting their action names on
 * GeneralActionBus, not by taps. Whether a Settings page is still shown is read from the screen
 * dump. There, a TextView with id title and that text appears as #title "Settings".
 */
package com.fenvitor.player.library.station;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Back collapses the open player; a left-menu row pushes a detail page and Back pops it; then Back asks to exit and Yes closes the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShellNavigationTest {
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
    public void backCollapsesPlayerPopsDetailThenExits() throws Exception {
        // Turns off the first-run selector so boot lands on the station screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("single_screen_first_run", false).commit();
        phone.boot(null);
        phone.settle(30000);
        // Kept so the end can check that Yes finishes this same activity.
        SingleScreenActivity activity = (SingleScreenActivity) phone.top();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) phone.find("sliding_layout", false);
        // The 3000 ms settle lets the panel slide fully to EXPANDED.
        GeneralActionBus.getInstance().post("show_player");
        phone.settle(3000);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // Back goes to the topmost window's key dispatch; with the panel open, it only collapses
        // the panel.
        phone.command("back");
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        // Back twice before the closing page has slid away pops that page only; the next Back pops the one under it
        phone.command("tap icon_settings");
        phone.command("tap notifications_row");
        // Called on the activity directly, without the settle that the back command adds, so both
        // presses land before any page animation has run.
        activity.onBackPressed();
        activity.onBackPressed();
        phone.settle(3000);
        // After the two presses, the Settings page under the notifications page is the one left.
        assertEquals("Settings", ((TextView) phone.find("title", false)).getText().toString());
        phone.command("back");
        // The dump lists only views on screen, so this string is absent once the Settings page is
        // gone.
        assertFalse(phone.dump().contains("#title \"Settings\""));

        GeneralActionBus.getInstance().post("open_left_menu");
        phone.settle(3000);
        phone.command("tap Settings");
        assertEquals("Settings", ((TextView) phone.find("title", false)).getText().toString());
        phone.command("back");
        assertFalse(phone.dump().contains("#title \"Settings\""));
        // With no page left to pop, Back asks to exit.
        phone.command("back");
        phone.find("Do you want to exit?", false);
        phone.command("tap Yes");
        // Phone's follow drops finishing activities from its stack, but the activity object still
        // reports isFinishing.
        assertTrue(activity.isFinishing());
    }
}
