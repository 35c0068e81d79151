package com.fenvitor.player.library.nav;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;

/** A stream whose token the backend gives as a request header plays with that header (DeepLinkTest plays it with a query token). */
@RunWith(RobolectricTestRunner.class)
public class HeaderTokenStreamTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        Path data = Files.createTempDirectory("data");
        for (File f : new File("stubs/server/data").listFiles())
            Files.write(data.resolve(f.getName()), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                    .replace("\"needsAuth\": true,", "\"needsAuth\": true, \"tokenType\": \"header\",").getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.data", data.toString());
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
        System.clearProperty("backend.data");
    }

    @Test
    public void headerTokenStreamPlays() throws Exception {
        phone.boot("radioespn980://open?stationId=espn630&streamId=espn630-live-stream");
        phone.settle(30000);
        EntryEvent last = PlayerManager.getInstance().getLastEvent();
        assertEquals("espn630-live-stream", last.getEntry().getId());
        assertEquals(EntryEvent.State.STARTED, last.getState());
    }
}
