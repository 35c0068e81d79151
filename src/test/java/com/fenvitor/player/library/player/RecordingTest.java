package com.fenvitor.player.library.player;

import android.widget.TextView;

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
import java.util.List;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J20: REC on the live stream records it to MP3 for as long as it ran; the recording shows in the programs list's
 * Recordings tab, and plays from there. */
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
        phone.command("tap on_air_schedule"); // the programs list
        phone.command("tap mini_button_play");
        phone.command("tap mini_button_expand");
        phone.command("tap recording_button");
        phone.command("tap Yes");
        long started = System.currentTimeMillis();
        phone.settle(6000);
        phone.command("tap recording_button");
        long seconds = (System.currentTimeMillis() - started) / 1000;
        phone.command("back");

        Channel recordings = RecordingsManager.getInstance().getRecordingsObservable("espn980").getValue();
        assertEquals(1, recordings.getStreams().size());
        Stream recording = recordings.getStreams().get(0);
        assertTrue(new File(recording.getUrl()).length() > 0);
        // the MP3 lasts as long as the recording ran
        assertTrue(recording.getDuration() + " of " + seconds, Math.abs(recording.getDuration() - seconds) <= 2);

        phone.command("tap Recordings");
        assertEquals(recording.getName(), ((TextView) phone.find("item_name", false)).getText().toString());
        List<String> events = new ArrayList<>();
        PlayerManager.getInstance().subscribeToEntryEvents(e -> events.add(e.getEntry().getId() + " " + e.getState()));
        phone.command("tap play_btn");
        assertTrue(events.toString(), events.contains(recording.getId() + " " + EntryEvent.State.STARTED));
        assertEquals(recording.getId() + " " + EntryEvent.State.STARTED, events.get(events.size() - 1)); // still playing
    }
}
