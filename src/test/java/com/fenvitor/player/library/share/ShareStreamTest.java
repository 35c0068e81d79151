package com.fenvitor.player.library.share;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J22: the player's share button opens the system chooser with the stream's link. */
@RunWith(RobolectricTestRunner.class)
public class ShareStreamTest {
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
    public void shareOpensTheChooser() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap mini_button_expand");
        phone.command("tap share_button");

        assertFalse(phone.outside.isEmpty());
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = String.valueOf(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(text, text.contains("stationId=espn980") && text.contains("streamId="));
    }
}
