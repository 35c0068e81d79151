/*
 * Drives layout actions on a fixed 360x640 dp screen with native graphics. Tapping Listen live in
 * the left menu starts the live stream, and posting the same stream action pauses it. An open_url
 * action sends a view intent with the URL out of the app, and the Premium menu entry opens
 * BillingActivity. Each post through GeneralActionBus is followed by a settle so the action has
 * run before the checks.
 */
package com.fenvitor.player.library.actions;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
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
import static org.junit.Assert.assertTrue;

/** Layout actions: stream-<id> from the left menu plays, again pauses; open_url-<url> goes to the browser; show_paywall opens billing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppActionsTest {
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
    public void actionsPlayPauseOpenBrowserAndPaywall() throws Exception {
        // Set before boot so the app starts as though the single-screen first run had already
        // happened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("single_screen_first_run", false).commit();
        phone.boot(null);
        phone.settle(30000);

        GeneralActionBus.getInstance().post("open_left_menu");
        phone.settle(3000);
        phone.command("tap Listen live");
        // The player's last event records both the entry that was requested and its playback
        // state.
        EntryEvent last = PlayerManager.getInstance().getLastEvent();
        assertEquals("espn980-live-stream", last.getEntry().getId());
        assertEquals(EntryEvent.State.STARTED, last.getState());
        // Posting stream-<id> for the entry that is already playing acts as a toggle, so the state
        // becomes PAUSED.
        GeneralActionBus.getInstance().post("stream-espn980-live-stream");
        phone.settle(3000);
        assertEquals(EntryEvent.State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());

        GeneralActionBus.getInstance().post("open_url-http://127.0.0.1:8089/web/about");
        phone.settle(2000);
        // Only the newest intent in outside belongs to this action, so the last one is taken
        // rather than the first.
        Intent browser = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8089/web/about", browser.getDataString());

        GeneralActionBus.getInstance().post("open_left_menu");
        phone.settle(3000);
        // The menu is opened again first because the earlier actions may have closed it.
        phone.command("tap Premium");
        assertTrue(phone.top() instanceof BillingActivity);
    }
}
