/*
 * Records PlayerManager's entry events as text, then uses the full player's next button to move
 * from the live stream to the podcast channel. The event list, the player's text views and the
 * default shared preferences show which episode plays and that its progress is saved under its
 * entry id. A seek near the end lets the episode finish by itself, and the next entry must then be
 * playing already.
 */
package com.fenvitor.player.library.player;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The full player's next button plays the podcast channel's newest episode; progress is shown and kept;
 * at its end the next episode plays (autoPlayNext). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EpisodePlaybackTest {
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
    public void nextPlaysEpisodeThenTheFollowingOne() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        List<String> events = new ArrayList<>();
        // Each event is kept as its toString text, in the form id(title)-STATE, so the assertions
        // can look for exact strings.
        PlayerManager.getInstance().subscribeToEntryEvents(e -> events.add(e.toString()));

        phone.command("tap mini_button_expand");
        phone.command("tap next_button");
        phone.settle(2500);
        assertTrue(events.toString(), events.contains("espn980-podcasts-e45(The Drive, episode 45)-STARTED"));
        assertEquals("The Drive, episode 45", text("stream_name"));
        assertEquals("00:20", text("remaining_time"));
        assertTrue(PlayerManager.getInstance().getLastProgress() > 0);
        // The key is last_progress_ followed by the entry id, so each episode keeps its own
        // progress. The default of 0 means nothing was saved.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("last_progress_espn980-podcasts-e45", 0) > 0);

        // Seeks close to the end, so the episode finishes within the settle below and the next one
        // starts without a tap.
        PlayerManager.getInstance().seek(18);
        phone.settle(5000);
        assertTrue(events.toString(), events.contains("espn980-podcasts-e45(The Drive, episode 45)-END"));
        // After e45, the next entry to play is e44.
        assertEquals("espn980-podcasts-e44", PlayerManager.getInstance().getLastEvent().getEntry().getId());
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
    }

    /**
     * Finds the view by its id name through the harness and returns its text; the cast fails if
     * that view is not a TextView.
     */
    private String text(String id) {
        return ((TextView) phone.find(id, false)).getText().toString();
    }
}
