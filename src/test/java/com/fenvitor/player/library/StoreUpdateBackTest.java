/*
 * Boots the app against backend data that offers an update, presses back on the offer, and counts
 * the SingleScreenActivity instances the phone started. Exactly one must appear, which shows that
 * cancelling the dialog neither skips nor repeats the move to the station.
 */
package com.fenvitor.player.library;

import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;

/** Back on the update offer (the dialog cancelled) goes on to the station, and opens it once. */
@RunWith(RobolectricTestRunner.class)
public class StoreUpdateBackTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        StoreUpdateTest.startBackendWithNewerVersion();
    }

    @After
    public void stop() {
        Backend.stop();
        // Clearing backend.data keeps the patched data directory from reaching later tests in the
        // same JVM.
        System.clearProperty("backend.data");
    }

    @Test
    public void backOnTheOfferOpensTheStationOnce() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("back");
        phone.settle(30000);
        int players = 0;
        // Phone keeps every activity it started in a private activities field, which is read here
        // by reflection. Counting all the controllers, not just the top one, catches a duplicate
        // launch even when it no longer sits on top.
        Field activities = Phone.class.getDeclaredField("activities");
        activities.setAccessible(true);
        for (Object started : (List<?>) activities.get(phone))
            if (((ActivityController<?>) started).get() instanceof SingleScreenActivity) players++;
        assertEquals(1, players);
    }
}
