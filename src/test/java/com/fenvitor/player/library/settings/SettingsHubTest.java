package com.fenvitor.player.library.settings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The settings icon opens the settings list: the premium card first (the application has a premium package), then Player and Application. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsHubTest {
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
    public void settingsIconOpensTheCards() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap icon_settings");

        RecyclerView list = (RecyclerView) phone.find("list", false);
        // Three cards, the premium card included.
        assertEquals(3, list.getAdapter().getItemCount());
        // getChildAt counts laid-out rows from the top, so these indices equal adapter positions
        // only while the list is unscrolled.
        assertNotNull(list.getChildAt(0).findViewById(R.id.purchase_view));
        assertEquals("Player", name(list.getChildAt(1)));
        assertEquals("Application", name(list.getChildAt(2)));
    }

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.module_name)).getText().toString();
    }
}
