/*
 * Boots the app from a deep link against a backend whose authenticated streams hand out header
 * tokens, then checks that the player's last event shows that stream started.
 */
package com.fenvitor.player.library.nav;

import com.fenvitor.player.library.StoreUpdateTest;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;

/** A stream whose token the backend gives as a request header plays with that header (DeepLinkTest plays it with a query token). */
@RunWith(RobolectricTestRunner.class)
public class HeaderTokenStreamTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        // The replacement adds tokenType to each stream entry written exactly as "needsAuth":
        // true, with that spacing. Entries spelled any other way keep the query token.
        StoreUpdateTest.startBackendWith("\"needsAuth\": true,", "\"needsAuth\": true, \"tokenType\": \"header\",");
    }

    @After
    public void stop() {
        Backend.stop();
        // The property is cleared so that later tests in the same run start the backend on its
        // default data.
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
