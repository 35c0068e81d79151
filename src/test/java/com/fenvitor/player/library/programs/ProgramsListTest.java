/*
 * Opens the programs list from the home screen's "See all" and checks what the All tab shows: the
 * title, the live stream row, a channel with its episode count, and no downloads message.
 */
package com.fenvitor.player.library.programs;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** "See all" of the home's programs block opens the programs list: the live stream, then the channels. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsListTest {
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
    public void seeAllListsTheChannels() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        Programs.openProgramsList(phone);

        View detail = phone.find("detailContent", false);
        // Programs.find matches the title by its id name here and by visible text in the three
        // lines below.
        assertEquals("Programs", ((android.widget.TextView) Programs.find(detail, "title")).getText().toString());
        assertNotNull(Programs.find(detail, "ESPN 980 Live"));
        assertNotNull(Programs.find(detail, "The Drive Podcast"));
        assertNotNull(Programs.find(detail, "45 podcasts"));
        // Programs.find returns null for views that are not shown, so this passes whether the
        // message view is missing or only hidden.
        assertNull(Programs.find(detail, "message")); // the downloads message belongs to the Downloads tab only
    }
}
