package com.fenvitor.player.library.programs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A channel of the programs list opens its page: header, episodes by day, and the next page on scroll. */
@RunWith(RobolectricTestRunner.class)
public class ProgramChannelTest {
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
    public void channelPageGroupsAndPages() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        Programs.openProgramsList(phone);
        Programs.tap(phone, "The Drive Podcast");

        View detail = phone.find("detailContent", false);
        assertNotNull(Programs.find(detail, "channel_follow"));
        // the newest episode is 30 minutes old: under Today, but for the first half hour of a day
        boolean today = LocalDateTime.now().minusMinutes(30).toLocalDate().equals(LocalDate.now());
        assertNotNull(Programs.find(detail, today ? "TODAY" : "YESTERDAY"));

        // The channel page's list is the one holding the channel_name header.
        RecyclerView list = Programs.list(Programs.find(detail, "channel_name"));
        for (int i = 0; i < 3; i++) {
            // Each large scroll reaches the list's end, and the settle lets the next page load.
            list.scrollBy(0, 20000);
            phone.settle(2000);
        }
        // the header, two or three day headers and all 45 episodes of both pages
        int count = list.getAdapter().getItemCount();
        // That is 1 + 2 + 45 = 48, or 49 when the episodes span three days.
        assertTrue("" + count, count == 48 || count == 49);
    }
}
