/*
 * Checks the weekly listening budget on a restricted channel. The test writes this week's counter
 * straight into the restrictions preferences, plays the channel's first stream through
 * PlayerManager, expects playback to stop and the ad dialog to appear, then taps the ad button and
 * expects the stored value to become 15 and playback to resume.
 */
package com.fenvitor.player.library.premium;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J45: with the week's budget of the classics channel used up, its RESTRICT restriction stops playback and shows the dialog; a rewarded ad adds its time and the stream plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RestrictionTest {
    private final Phone phone = new Phone();

    /**
     * The backend must be running before boot, because the app loads its stations and channels
     * during startup.
     */
    @Before
    public void start() throws Exception {
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void usedUpBudgetRestrictsUntilRewardedAd() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        Calendar c = Calendar.getInstance();
        // The key joins the week number and the year with no separator, so week 7 gives
        // "key_time_played7" followed by the four-digit year; it must match the key the app
        // computes for the same week.
        String weekKey = "key_time_played" + c.get(Calendar.WEEK_OF_YEAR) + c.get(Calendar.YEAR);
        // Mode 0 is Context.MODE_PRIVATE; the file name is the one the restrictions code is
        // expected to read.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RestrictionsManager", 0);
        // commit writes synchronously, so the value is stored before play runs.
        prefs.edit().putInt(weekKey, 0).commit(); // the week's 180 s were listened to
        // Scans the station's channels for the classics id and keeps the first stream of the last
        // match.
        Stream classic = null;
        for (Channel ch : ChannelsManager.getInstance().getChannels("espn980"))
            if (ch.getId().equals("espn980-classics")) classic = ch.getStreams().get(0);

        // Playback starts through the singleton rather than a tap, so the restriction check is the
        // only thing in the way.
        PlayerManager.getInstance().play(classic);
        phone.settle(3000);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals("Watch an ad to get 15 minutes of listening", ((TextView) phone.find("text_ad_message", false)).getText().toString());

        // The asserts follow the tap with no settle, so the reward and the restart are expected to
        // happen within the tap command itself.
        phone.command("tap button_ad");
        assertEquals(15, prefs.getInt(weekKey, -1));
        assertTrue(PlayerManager.getInstance().isPlaying());
    }
}
