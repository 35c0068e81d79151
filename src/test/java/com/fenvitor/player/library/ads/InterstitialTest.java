package com.fenvitor.player.library.ads;

import android.content.SharedPreferences;

import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Playback starts without waiting for an ad; pausing it triggers the station's PAUSE interstitial, which is shown and its time kept for the rate check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InterstitialTest {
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
    public void pauseShowsInterstitial() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        SharedPreferences ads = RuntimeEnvironment.getApplication().getSharedPreferences("AdsManager", 0);

        phone.command("tap on_air_play_icon");
        assertTrue(PlayerManager.getInstance().isPlaying());
        // Zero means no interstitial time was kept, so starting playback must not have shown an
        // ad.
        assertEquals(0, ads.getLong("last_interstitial_time", 0));

        phone.command("tap mini_button_play");
        assertTrue(!PlayerManager.getInstance().isPlaying());
        // The pause alone must show the interstitial and store its time. Only a positive value is
        // checked, not a particular moment.
        assertTrue(ads.getLong("last_interstitial_time", 0) > 0);
    }
}
