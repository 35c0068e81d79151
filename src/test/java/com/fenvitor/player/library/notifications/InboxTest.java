/*
 * Starts the backend around one test that boots the phone, closes the station selector and injects
 * two pushes. It then opens the inbox from the unread badge and checks the list order and the
 * stored Notification flags in Realm. A synthetic finger tap on the older row has to open its link
 * and mark only that row as read.
 */
package com.fenvitor.player.library.notifications;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.notifications.Notification;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox icon opens the stored pushes, newest first, and marks them seen; a tap on a row marks it read and opens its link. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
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
    public void inboxListsPushesAndOpensOne() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        // The first push, n1, has a topic and a payload that embeds a link. The second, n2, is
        // plain text, so it ends up the newer, top row.
        phone.command("push type=notification uid=espn980 id=n1 topics=[\"espn980-gameday\"] payload=Tickets:http://127.0.0.1:8089/web/tickets");
        phone.command("push type=notification uid=espn980 id=n2 payload=Kickoff_at_8");
        // The badge counts both pushes before the inbox is opened.
        assertEquals("2", ((TextView) phone.find("new_count", false)).getText().toString());

        phone.command("tap new_count");
        RecyclerView list = (RecyclerView) phone.find("list", false);
        // getChildCount counts the rows laid out on screen; both fit, so the value is 2.
        assertEquals(2, list.getChildCount());
        assertEquals("Kickoff_at_8", ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString());
        // Opening the list marks every stored notification as seen, not just the visible ones.
        for (Notification n : stored()) assertTrue(n.isSeen());

        // a finger taps the older row, on its text
        View row = list.getChildAt(1);
        assertEquals("Tickets:http://127.0.0.1:8089/web/tickets", ((TextView) row.findViewById(R.id.message)).getText().toString());
        touch(list, MotionEvent.ACTION_DOWN, row);
        touch(list, MotionEvent.ACTION_UP, row);
        // peekNextStartedActivity returns the next started intent without consuming it.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("http://127.0.0.1:8089/web/tickets", page.getDataString());
        // Only n1, the Tickets row, is read after the tap; n2 must stay unread.
        for (Notification n : stored()) assertEquals(n.getMessage().startsWith("Tickets"), n.isRead());
        // Guards the loop above, which would pass without checking anything if the store were
        // empty.
        assertFalse(stored().isEmpty());
    }

    private static List<Notification> stored() {
        // Queries every stored Notification from Realm's default instance.
        return RealmManager.getInstance().getDefaultInstance().where(Notification.class).findAll();
    }

    private static void touch(RecyclerView list, int action, View row) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are now. The touch point is 20 px from the row's
        // left edge, on its vertical middle: a row spanning 100–200 gets y = 150.
        MotionEvent e = MotionEvent.obtain(now, now, action, row.getLeft() + 20, (row.getTop() + row.getBottom()) / 2f, 0);
        list.dispatchTouchEvent(e);
        // Returns the event to MotionEvent's pool once the list has handled it.
        e.recycle();
    }
}
