package com.fenvitor.player.library.player;

import android.os.Looper;
import android.widget.TextView;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import device.Phone;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The player's sleep timer counts down (in seconds) in the player and pauses playback at its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SleepTimerTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        Backend.start(Phone.PORT);
    }

    @After
    public void stop() {
        // Clears the computation scheduler hook so the test clock cannot reach later tests.
        RxJavaHooks.reset();
        Backend.stop();
    }

    @Test
    public void sleepTimerPausesAtItsEnd() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap mini_button_play");
        phone.command("tap mini_button_expand");
        phone.command("tap sleep_timer_inactive");

        // the timer's clock: the first computation scheduler asked for on the main thread (the timer's interval)
        TestScheduler clock = new TestScheduler();
        // Installed before the duration is picked, so the timer's interval, created on that tap,
        // is the one that gets the test clock.
        RxJavaHooks.setOnComputationScheduler(s -> {
            // Schedulers asked for off the main thread keep their real clock.
            if (Looper.myLooper() != Looper.getMainLooper()) return s;
            // The hook removes itself, so only the first main thread request gets the test clock.
            RxJavaHooks.setOnComputationScheduler(null);
            return clock;
        });
        phone.command("tap Stop playing in 15");
        // 60 one-second ticks take 15:00 down to 14:00, and playback keeps going.
        tick(clock, 60);
        assertEquals("14:00", ((TextView) phone.find("sleep_timer_active_min", false)).getText().toString());
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());

        // The remaining 14 × 60 = 840 s bring the timer to its end; the settle lets the pause
        // land.
        tick(clock, 14 * 60);
        phone.settle(2000);
        assertEquals(EntryEvent.State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());
        phone.find("sleep_timer_inactive", false);
    }

    /** Seconds go by on the timer's clock, the main thread showing each. */
    private static void tick(TestScheduler clock, int seconds) {
        for (int i = 0; i < seconds; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            // The main looper runs after every second, so each tick is handled on the main thread
            // before the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
