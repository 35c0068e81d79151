/*
 * Subscribes to PlayerManager's entry and track data events, then taps the mini player's play
 * button. It checks the order of the states, the entry id, the ICY titles and the player's name
 * label. It also checks the live URL kept in the default shared preferences. A second tap on the
 * same button must pause at once.
 */
package com.fenvitor.player.library.player;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.TrackDataEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The player panel's play button plays the live stream (PREPARING, STARTED reach subscribers), its ICY title shows; a second tap pauses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LivePlaybackTest {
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
    public void playShowsTitleThenPauses() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        List<EntryEvent.State> states = new ArrayList<>();
        // A copy-on-write list can be read here while another thread may still be adding titles to
        // it.
        List<String> titles = new CopyOnWriteArrayList<>();
        PlayerManager.getInstance().subscribeToEntryEvents(e -> states.add(e.getState()));
        PlayerManager.getInstance().subscribeToTrackDataEvent((TrackDataEvent t) -> titles.add(t.getTrackData().getTitle()));

        phone.command("tap mini_button_play");
        phone.settle(2000);
        // indexOf returns -1 for a missing state, so this checks both that the states are present
        // and their order. For example, [PREPARING, STARTED] passes, while [STARTED, PREPARING]
        // fails because 0 is not greater than 1.
        assertTrue(states.toString(), states.indexOf(EntryEvent.State.PREPARING) >= 0
                && states.indexOf(EntryEvent.State.STARTED) > states.indexOf(EntryEvent.State.PREPARING));
        assertEquals("espn980-live-stream", PlayerManager.getInstance().getLastEvent().getEntry().getId());
        // the stand-in's ICY StreamTitle: one of the station's tracks, "Show - Segment"
        assertTrue(titles.toString(), !titles.isEmpty() && titles.get(0).contains(" - "));
        // The label must show the latest title, not the first, since the title can change while
        // the stream plays.
        assertEquals(titles.get(titles.size() - 1), ((TextView) phone.find("player_station_name", false)).getText().toString());
        // Only the path is matched, so the host part of the stored URL may vary. The empty default
        // fails the check if nothing was stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("default_live_url", "").contains("/media/live/espn980-live-stream"));

        // There is no settle after this tap, so the pause must be reported at once.
        phone.command("tap mini_button_play");
        assertEquals(EntryEvent.State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());
    }
}
