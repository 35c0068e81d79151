package com.fenvitor.player.library.settings;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application card's rows open their pages (URLs from the server's strings), the Version row shows the version and a long press the uid dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ApplicationSettingsTest {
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
    public void rowsOpenPagesAndVersion() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap icon_settings");
        RecyclerView list = (RecyclerView) phone.find("list", false);
        // Scrolls to the last card, the application card, so its rows are laid out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        phone.settle(1000);

        assertEquals("http://127.0.0.1:8089/web/about", opened("About"));
        // Only the prefix is fixed; the appId value is not checked.
        assertTrue(opened("Privacy policy").startsWith("http://127.0.0.1:8089/web/privacy?appId="));
        // The first shown secondary_text found is taken as the Version row's value.
        assertEquals("4.2.3", ((TextView) phone.find("secondary_text", false)).getText().toString());

        phone.find("Version", true).performLongClick();
        phone.settle(2000);
        // Read after the long press; a missing uid makes the expected title "App uid: null".
        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null);
        assertEquals("App uid: " + uid, ((TextView) phone.find("alertTitle", false)).getText().toString());
    }

    /** Taps the row and returns the page the app asked the browser (custom tab) for. */
    private String opened(String row) {
        phone.find(row, true).performClick();
        // Runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes and removes the next started intent, so each call sees the one from its own tap.
        // With none, this is null and the next line throws.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return page.getDataString();
    }
}
