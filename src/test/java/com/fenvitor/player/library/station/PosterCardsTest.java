/*
 * Boots straight to the station screen, with the first-run selector turned off through its
 * preference. It then walks the first three pages of the poster pager. Page 0 shows the station
 * and starts its live stream. The promo card on page 1 and the donate card on page 2 each send a
 * view intent out of the app. Pages are changed on the pager directly, and the screen is settled
 * briefly before each tap.
 */
package com.fenvitor.player.library.station;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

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

/** The poster shows the station and its live program and plays the live stream; the promo card opens its page; donate opens the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PosterCardsTest {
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
    public void posterPlaysLiveAndCardsOpenTheirTargets() throws Exception {
        // Written before boot so the app reads false and skips the station selector; commit writes
        // synchronously, so the value is in place when boot runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("single_screen_first_run", false).commit();
        phone.boot(null);
        phone.settle(30000);
        ViewPager pager = (ViewPager) phone.find("pager", false);
        // Set directly rather than swiped; 500 ms lets the page change and its drawing settle.
        pager.setCurrentItem(0);
        phone.settle(500);
        assertEquals("ESPN 980", ((TextView) phone.find("name", false)).getText().toString());
        // find throwing is the failure if Live now is not visible.
        phone.find("Live now", false);
        assertFalse(((TextView) phone.find("on_air_title", false)).getText().toString().isEmpty());
        phone.command("tap on_air_play_icon");
        // The player's last event shows that the tap started this station's live stream entry.
        EntryEvent last = PlayerManager.getInstance().getLastEvent();
        assertEquals("espn980-live-stream", last.getEntry().getId());
        assertEquals(EntryEvent.State.STARTED, last.getState());

        pager.setCurrentItem(1);
        phone.settle(500);
        phone.command("tap Ticket giveaway");
        // This http link resolves to no activity of the app, so Phone records it in outside
        // instead of launching it.
        assertTrue(lastOutside().startsWith("http://127.0.0.1:8089/web/giveaway"));

        pager.setCurrentItem(2);
        phone.settle(500);
        phone.command("tap Donate");
        assertTrue(lastOutside().startsWith("http://127.0.0.1:8089/web/donate-espn980"));
    }

    /**
     * Takes the newest intent sent out of the app, requires it to be a view intent, and returns
     * its URI for the prefix checks.
     */
    private String lastOutside() {
        Intent intent = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
