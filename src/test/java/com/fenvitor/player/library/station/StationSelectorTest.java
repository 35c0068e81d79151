/*
 * Without the first-run preference set, boot opens the station selector. The test picks espn630
 * there, checks that the top activity was launched for that station, and plays it from the mini
 * player. The longer settles give the station screen and the stream time to load from the backend.
 */
package com.fenvitor.player.library.station;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;

/**
 * On the first run the station selector (left menu, by section) opens; picking the other station opens its screen,
 * and play plays that station.
 */
@RunWith(RobolectricTestRunner.class)
public class StationSelectorTest {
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
    public void selectorSwitchesStation() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        // The Maryland section header shows that the selector is open; find throws otherwise.
        phone.find("Maryland", false);
        phone.command("tap ESPN 630");
        phone.settle(20000);
        // The top activity's intent extra tells which station the new screen was opened for.
        assertEquals("espn630", phone.top().getIntent().getStringExtra(SingleScreenActivity.KEY_STATION_ID));
        phone.command("tap mini_button_play");
        phone.settle(8000);
        EntryEvent last = PlayerManager.getInstance().getLastEvent();
        // The started entry is this station's live stream, not that of espn980.
        assertEquals("espn630-live-stream", last.getEntry().getId());
        assertEquals(EntryEvent.State.STARTED, last.getState());
    }
}
