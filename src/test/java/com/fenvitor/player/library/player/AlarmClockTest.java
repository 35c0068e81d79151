/*
 * Sets an alarm through the full player's alarm dialog, checks it in Robolectric's
 * ShadowAlarmManager and fires it by hand. Firing it must start the live stream. The same dialog
 * then sets a repeating alarm on two days and finally switches it off. PlayerManager's alarmActive
 * flag must follow each step: on once an alarm is set, and off after a one-time alarm has rung or
 * the alarm has been switched off. The steps share the same shadow and player, so they must run in
 * this order.
 */
package com.fenvitor.player.library.player;

import android.app.AlarmManager;
import android.content.Context;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's alarm dialog sets a one-time alarm with the system; when it rings the live stream plays and the alarm is off.
 * Repeating on two days sets a weekly alarm for each; switching the alarm off cancels both. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlarmClockTest {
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
    public void alarmPlaysTheStream() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap mini_button_expand");
        phone.command("tap alarm_time_icon");
        phone.command("tap Alarm");
        phone.command("tap OK");

        assertTrue(PlayerManager.getInstance().alarmActive());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Whatever time the dialog defaulted to, its next occurrence must lie ahead of now and at
        // most 24 × 3600 × 1000 = 86,400,000 ms away.
        long inMs = scheduled.get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(inMs > 0 && inMs <= 24 * 3600 * 1000L);
        // Setting the alarm must not start playback; only the fired alarm does.
        assertFalse(PlayerManager.getInstance().isPlaying());

        // fireAlarm sends the alarm's PendingIntent as the system would at trigger time. The
        // settle gives the app time to start the stream.
        alarms.fireAlarm(scheduled.get(0));
        phone.settle(3000);
        assertEquals("espn980-live-stream", PlayerManager.getInstance().getLastEvent().getEntry().getId());
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
        // A one-time alarm that has rung turns the flag off by itself.
        assertFalse(PlayerManager.getInstance().alarmActive());

        // repeat on two days: one weekly alarm a day; switched off, none is left
        phone.command("tap alarm_time_icon");
        phone.command("tap Alarm");
        phone.command("tap Mon");
        phone.command("tap Tue");
        phone.command("tap OK");
        // Each scheduled alarm must repeat weekly, every 7 × 24 × 3600 × 1000 = 604,800,000 ms.
        // Its trigger time is turned into a weekday in the default time zone.
        List<Integer> days = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(7 * 24 * 3600 * 1000L, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        // Sorted because the shadow's order is not under test. Since Calendar.MONDAY is 2 and
        // TUESDAY is 3, the list must equal [2, 3], which also means exactly two alarms exist.
        Collections.sort(days);
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY), days);

        phone.command("tap alarm_time_icon");
        // Reopening the dialog and tapping Alarm, then OK, must cancel both weekly alarms and
        // clear the flag.
        phone.command("tap Alarm");
        phone.command("tap OK");
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(PlayerManager.getInstance().alarmActive());
    }
}
