package com.fenvitor.player.library.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An MP4 stream plays in the player panel's video view, keeps the screen on, and turning the phone sideways
 * (auto-rotate on) puts the app in landscape full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoPlaybackTest {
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
    public void videoPlaysInThePanelAndTurnsFullScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The accelerometer and the auto-rotate setting are in place before boot, so the app finds
        // both when it starts.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // Auto-rotate on; the class expects the landscape switch only with it on.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it

        // from the live stream, "previous" goes round to the last channel: the video clip
        phone.command("tap mini_button_expand");
        phone.command("tap prev_button");
        phone.settle(2000);
        EntryEvent last = PlayerManager.getInstance().getLastEvent();
        assertEquals("espn980-video-clip", last.getEntry().getId());
        assertEquals(EntryEvent.State.STARTED, last.getState());
        // A video entry is handled by the VideoPlayer, not the audio player.
        assertTrue(PlayerManager.getInstance().getEntryPlayer() instanceof VideoPlayer);
        // isShown holds only if the view and all its ancestors are visible.
        assertTrue(phone.find("exo_view", false).isShown());
        // Kept for the rotation check, so the requested orientation is read from the same
        // activity.
        Activity top = phone.top();
        // The window playing video carries the keep-screen-on flag.
        assertTrue((top.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // the phone turned on its side: gravity along x
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0f, 0f}).build());
        phone.settle(1000);
        // SENSOR_LANDSCAPE allows either landscape direction, as the sensor decides.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, top.getRequestedOrientation());
    }
}
