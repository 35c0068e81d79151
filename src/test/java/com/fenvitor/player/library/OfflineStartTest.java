package com.fenvitor.player.library;

import com.fenvitor.player.library.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** With the backend out of reach the start shows the offline screen; opened again from the launcher, it shows it again. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {
    private final Phone phone = new Phone();

    @Test
    public void offlineStartShowsTheErrorEachTime() throws Exception {
        // No Backend is started in this test, so every request made during the start fails.
        phone.boot(null);
        phone.settle(30000);
        assertNotNull(phone.find("error_message", false));

        // Back leaves the error screen. The second boot stands for opening the app again from the
        // launcher, and it must land on the splash with the error again.
        phone.command("back");
        phone.boot(null);
        phone.settle(30000);
        assertTrue(phone.top() instanceof SplashActivity);
        assertNotNull(phone.find("error_message", false));
    }
}
