package com.fenvitor.player.library.social;

import android.content.Intent;

import com.fenvitor.player.library.news.SocialNewsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The station's social links open the matching app: SMS for sms://, the web page for http links. */
@RunWith(RobolectricTestRunner.class)
public class SocialLinksTest {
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
    public void linksOpenApps() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        SocialNewsTest.scrollTo(phone, "Follow and contact");

        phone.command("tap Text the studio");
        // The latest outside intent is the one this tap sent.
        Intent sms = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The data is the sms: URI with the number.
        assertEquals("sms:+12025550981", sms.getDataString());

        phone.command("tap Website");
        Intent web = phone.outside.get(phone.outside.size() - 1);
        // Only the prefix is fixed, so query parameters may follow.
        assertTrue(web.getDataString(), web.getDataString().startsWith("http://127.0.0.1:8089/web/espn980"));
    }
}
