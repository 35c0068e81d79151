package com.fenvitor.player.library.measurement;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertTrue;

/** A crash in one of the app's threads is kept, and at the next start it reaches the backend's statistics as an error event with its trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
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
    public void crashIsReportedAtTheNextStart() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        // Thrown uncaught on its own thread, so it reaches the default handler instead of failing
        // the test.
        Thread worker = new Thread(() -> { throw new IllegalStateException("worker crashed"); }, "worker");
        worker.start();
        worker.join();
        // This second boot is the next start, at which the kept crash has to be sent.
        phone.boot(null);
        // the queued statistics go out a minute after an event
        String events = "";
        // Polls every 5 s for up to 120 s, which is twice the one-minute delay.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !events.contains("\"name\":\"error\""); ) {
            phone.settle(5000);
            events = new ObjectMapper().readTree(new URL("http://127.0.0.1:8089/api/statistics/events")).toString();
        }

        assertTrue(events, events.contains("\"name\":\"error\",\"type\":\"error\",\"message\":\"java.lang.IllegalStateException: worker crashed\""));
        // The trace must include this lambda's frame. Renaming the test method changes the frame's
        // name.
        assertTrue(events, events.contains("at com.fenvitor.player.library.measurement.CrashReportTest.lambda$crashIsReportedAtTheNextStart"));
    }
}
