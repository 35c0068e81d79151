/*
 * Boots straight into a second station through a deep link and checks that the home layout's
 * channel card and stream card show their entries. It then opens the stream card's menu and
 * expects the chosen download to leave exactly one file for that stream in the station's
 * recordings folder.
 */
package com.fenvitor.player.library.programs;

import android.view.View;

import com.fenvitor.player.library.news.SocialNewsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The channel and stream cards of a home screen show the entries the layout names; the stream card's menu downloads it. */
@RunWith(RobolectricTestRunner.class)
public class ProgramBlocksTest {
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
    public void cardsShowTheirEntries() throws Exception {
        // The deep link selects the station at boot, so no station-selector tap follows.
        phone.boot("radioespn980://open?stationId=espn630");
        phone.settle(30000);
        // channel_view "espn630-talk"
        SocialNewsTest.scrollTo(phone, "College sports talk, every day.");
        // The channel card is expected to show its episode count once it has been scrolled into
        // view.
        assertNotNull(phone.find("30 podcasts", false));

        // STREAM_VIEW "espn630-talk-e30": its more button offers the download
        View card = phone.find("Terps Talk 30", false);
        while (Programs.find(card, "more_btn") == null) card = (View) card.getParent();
        // The more button is clicked directly, without climbing to a clickable parent, so it must
        // be clickable itself.
        Programs.find(card, "more_btn").performClick();
        phone.settle(2000);
        phone.command("tap Download");
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recordings/espn630").listFiles();
        assertNotNull(files);
        // The file name is expected to start with the stream id and an underscore, followed by the
        // suffix DownloadEpisodeTest strips.
        assertTrue(files.length == 1 && files[0].getName().startsWith("espn630-talk-e30_"));
    }
}
