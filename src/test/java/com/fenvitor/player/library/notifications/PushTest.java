package com.fenvitor.player.library.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A push message is stored for the inbox and shown as a system notification whose tap opens its link from the station screen; a news push shows without an image. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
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
    public void pushIsStoredShownAndOpens() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.push("type=notification uid=espn980 id=n1 topics=sport payload=Tickets:http://127.0.0.1:8089/web/tickets");

        // The push's uid names the station, so the inbox entry is stored under espn980.
        assertEquals(1, RealmManager.getInstance().getDefaultInstance()
                .where(com.fenvitor.player.library.managers.notifications.Notification.class).equalTo("stationId", "espn980").findAll().size());
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // A notification push goes on the "info" channel.
        assertEquals("info", shown.get(0).getChannelId());

        // the tap: the notification's intent reaches the station screen on top
        Intent[] tap = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        // The last saved intent is the one delivered on top; any earlier ones stand below it.
        Intent intent = tap[tap.length - 1];
        // The tap must open the pushed station's screen.
        assertEquals("espn980", intent.getStringExtra(SingleScreenActivity.KEY_STATION_ID));
        // Delivered as a new intent to the screen already on top, as the tap would deliver it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(phone.top(), intent);
        // web_view opens its link in a custom tab
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("http://127.0.0.1:8089/web/tickets", page.getDataString());

        // a news push without an image is shown too, without its picture
        phone.command("push type=news sourceId=src-espn980 id=n2 post={\"id\":\"p-1\",\"title\":\"Quarterback\",\"description\":\"Cleared\"}");
        // The news notification's id is the hash code of its post id, so it can be looked up
        // without knowing the order of posts.
        assertNotNull(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("p-1".hashCode()));
    }
}
