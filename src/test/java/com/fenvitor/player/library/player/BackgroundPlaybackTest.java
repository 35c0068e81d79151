/*
 * Starts the live stream from the mini player, then drives it from outside the UI. The outside
 * sources are the media notification the app posted, the audio focus listener it registered with
 * AudioManager, a broadcast to the app's own play action and a Bluetooth disconnect broadcast.
 * After each step a settle lets the player react, and the state helper reads PlayerManager's last
 * entry event. Each step starts from the state the one before it left, so their order matters.
 */
package com.fenvitor.player.library.player;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** While the live stream plays, a media notification opens the station; audio focus loss pauses and resumes;
 * the notification's button and a Bluetooth disconnect pause. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundPlaybackTest {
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
    public void notificationFocusAndBluetooth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap mini_button_play");
        phone.settle(2000);

        // The media notification is looked up by id 1. Its channel must be the media channel named
        // in the app's resources.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(R.string.cfg_push_channel_media), n.getChannelId());
        // The PendingIntent's saved intent shows where a tap leads: the single-screen activity,
        // with this station's id as an extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SingleScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("espn980", open.getStringExtra(SingleScreenActivity.KEY_STATION_ID));

        // The listener from the latest focus request belongs to the app. Calling it directly
        // imitates the system taking focus away briefly and then giving it back.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        phone.settle(1000);
        assertEquals(EntryEvent.State.PAUSED, state());
        // Regaining focus after a transient loss must resume play with no tap.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        phone.settle(2000);
        assertEquals(EntryEvent.State.STARTED, state());

        // The action is prefixed with the app's package name, so it reaches the app's own
        // receiver. While the stream plays it pauses it and removes notification 1.
        app.sendBroadcast(new Intent(app.getPackageName() + "_PLAY_RADIO"));
        phone.settle(1000);
        assertEquals(EntryEvent.State.PAUSED, state());
        assertNull(shadowOf(nm).getNotification(1));

        // Play is started again first, so the Bluetooth check begins from STARTED rather than from
        // the pause just made.
        phone.command("tap mini_button_play");
        phone.settle(2000);
        assertEquals(EntryEvent.State.STARTED, state());
        // The broadcast carries no device extra, so the pause must follow from the action alone.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        phone.settle(1000);
        assertEquals(EntryEvent.State.PAUSED, state());
    }

    /**
     * Throws a NullPointerException if PlayerManager has not yet emitted any entry event.
     */
    private static EntryEvent.State state() {
        return PlayerManager.getInstance().getLastEvent().getState();
    }
}
