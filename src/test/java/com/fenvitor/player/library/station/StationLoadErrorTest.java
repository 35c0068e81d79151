/*
 * Boots with the backend up, then stops it and opens espn630 in a new SingleScreenActivity, so
 * that station's load fails and its error screen shows. Restarting the backend and tapping refresh
 * then loads the station. Phone's follow launches the started activity during settle, so
 * phone.top() is the new screen from then on.
 */
package com.fenvitor.player.library.station;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;

/** A station that can't be loaded (backend gone) shows the error screen with its name; retry, with the backend back, loads it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StationLoadErrorTest {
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
    public void loadErrorThenRetry() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("single_screen_first_run", false).commit();
        phone.boot(null);
        phone.settle(30000);

        // Stopped only after boot, so the first station loads and only the second one fails.
        Backend.stop();
        phone.top().startActivity(new Intent(phone.top(), SingleScreenActivity.class).putExtra(SingleScreenActivity.KEY_STATION_ID, "espn630"));
        phone.settle(20000);
        // The error screen still shows the station's name: ESPN 630 for espn630.
        assertEquals("ESPN 630", ((TextView) phone.find("station_name", false)).getText().toString());
        phone.find("error_message", false);
        phone.find("prev_name", false);

        // Started again on the same port before the retry, so the refresh request reaches it.
        Backend.start(Phone.PORT);
        phone.command("tap refresh_btn");
        phone.settle(20000);
        // tabs_indicator serves as the sign that the station screen loaded; find throws if it is
        // absent.
        phone.find("tabs_indicator", false);
    }
}
