package com.fenvitor.player.library.player;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** REC on the live stream records it to MP3 for as long as it ran; the recordings show in the programs list's
 * Recordings tab, play from there (a later one too), and one is deleted from its row menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordingTest {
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
    public void recordingPlaysFromTheRecordingsTab() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        // The programs list stays under the player, so back at the end returns to it and its
        // Recordings tab.
        phone.command("tap on_air_schedule"); // the programs list
        phone.command("tap mini_button_play");
        phone.command("tap mini_button_expand");
        phone.command("tap recording_button");
        phone.command("tap Yes");
        // The clock starts after the confirmation, so the measured seconds trail the recording
        // slightly; the duration check allows 2 s either way.
        long started = System.currentTimeMillis();
        phone.settle(6000);
        phone.command("tap recording_button");
        // Integer division truncates, e.g. 6400 ms counts as 6 s.
        long seconds = (System.currentTimeMillis() - started) / 1000;
        // Stopped right after it starts, the second recording is short, so its END comes well
        // within the polling below.
        phone.command("tap recording_button"); // a second recording
        phone.command("tap Yes");
        phone.command("tap recording_button");
        phone.command("back");

        Channel recordings = RecordingsManager.getInstance().getRecordingsObservable("espn980").getValue();
        assertEquals(2, recordings.getStreams().size());
        List<Stream> made = new ArrayList<>(recordings.getStreams());
        // Sorted by creation time so index 0 is the first recording, whatever order the channel
        // lists them in.
        made.sort(Comparator.comparing(Stream::getCreationTime));
        Stream recording = made.get(0), second = made.get(1);
        assertTrue(new File(recording.getUrl()).length() > 0);
        // the MP3 lasts as long as the recording ran
        assertTrue(recording.getDuration() + " of " + seconds, Math.abs(recording.getDuration() - seconds) <= 2);

        phone.command("tap Recordings");
        phone.find(recording.getName(), false);
        List<String> events = new ArrayList<>();
        // Subscribed only now, so events from the live stream played earlier are not counted.
        PlayerManager.getInstance().subscribeToEntryEvents(e -> events.add(e.getEntry().getId() + " " + e.getState()));
        int[] progress = {0}; // of the second recording, before it ends
        PlayerManager.getInstance().subscribeToProgressEvent(e -> {
            // Progress events after END are ignored, so the kept value is one reported during
            // playback.
            if (e.getEntry().getId().equals(second.getId()) && !events.contains(second.getId() + " " + EntryEvent.State.END)) {
                progress[0] = e.getProgress();
            }
        });
        phone.command("tap " + second.getName());
        assertTrue(events.toString(), events.contains(second.getId() + " " + EntryEvent.State.STARTED));
        // Polls for END at most 40 times 500 ms, 20 s in all.
        for (int i = 0; i < 40 && !events.contains(second.getId() + " " + EntryEvent.State.END); i++) phone.settle(500);
        assertTrue(events.toString(), events.contains(second.getId() + " " + EntryEvent.State.END));
        // At least 1 shows that progress advanced while the recording played.
        assertTrue(progress[0] + " of " + second.getDuration(), progress[0] >= 1);

        // Taken before the delete, since the row whose more_btn is tapped is the first one, index
        // 0 here.
        Stream deleted = recordings.getStreams().get(0); // the first row
        phone.command("tap more_btn");
        phone.command("tap Delete");
        assertFalse(new File(deleted.getUrl()).exists());
        String screen = phone.dump();
        // Splitting on the marker gives one piece more than its occurrences, so exactly one item
        // row remains.
        assertEquals(screen, 1, screen.split("#item_name").length - 1);
    }
}
