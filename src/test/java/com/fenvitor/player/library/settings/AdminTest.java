/*
 * Unlocks the admin card by tapping the Version row five times. The test checks the admin flag and
 * the settings list size after four taps and again after the fifth, then opens AdminActivity from
 * the new card. The flag is read from its own preferences file, and the list grows from three
 * items to four when it turns on.
 */
package com.fenvitor.player.library.settings;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.admin.AdminActivity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Five quick taps on Version unlock the admin card, whose button opens the admin screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdminTest {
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
    public void fiveTapsOnVersionOpenAdmin() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap icon_settings");
        // The settings screen starts with three cards; index 2 is the last, and scrolling to it
        // lays out the Version row.
        RecyclerView list = (RecyclerView) phone.find("list", false);
        assertEquals(3, list.getAdapter().getItemCount());
        list.scrollToPosition(2);
        phone.settle(1000);

        // Four clicks, each followed by a short settle, are not enough to unlock; the flag must
        // still be false.
        for (int i = 0; i < 4; i++) {
            phone.find("Version", true).performClick();
            phone.settle(200);
        }
        assertFalse(prefs().getBoolean("key_admin_activated", false));
        // The fifth click sets the flag, and the settle lets the list rebuild with the admin card
        // as a fourth item.
        phone.find("Version", true).performClick();
        phone.settle(1000);
        assertTrue(prefs().getBoolean("key_admin_activated", false));
        assertEquals(4, list.getAdapter().getItemCount());

        // The admin card is the new last item, index 3; it must be scrolled into view before
        // open_admin can be tapped.
        list.scrollToPosition(3);
        phone.settle(1000);
        phone.command("tap open_admin");
        assertTrue(phone.top() instanceof AdminActivity);
    }

    private static android.content.SharedPreferences prefs() {
        // Both the file and the key are named key_admin_activated; mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("key_admin_activated", 0);
    }
}
