/*
 * Every test starts the local backend on the phone's port before it runs and stops it afterwards.
 * The setup reaches into the backend's private static station data by reflection and appends a
 * "Call the studio" item to espn980's left menu, whose action is ctl:+12025550199. This edit has
 * to happen before the phone boots and loads the layout. The test then opens the player's
 * call-to-listen popup and finds the popup's React root. It acts as the popup's script by calling
 * PlayerModule with the root's uiComponentId. The dialed number is read from the last intent in
 * phone.outside, and posted calls from the backend's users map under the app's stored uid.
 */
package com.fenvitor.player.library.ctl;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvitor.player.library.react.PlayerModule;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The player's call-to-listen button first shows the React Native warning popup; when its script calls the Player
 * module's done, the dialer opens with the station's number and the call is posted. Once answered, a menu's ctl:<phone>
 * action dials at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallToListenTest {
    private final Phone phone = new Phone();

    @Before
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Backend.start(Phone.PORT);
        // this test's data: a left-menu item that calls the studio line
        Field stations = Backend.class.getDeclaredField("stations");
        stations.setAccessible(true);
        // The path layout → private_params → left → private_params → items has to exist in the
        // espn980 data. Jackson's get returns null for a missing field, so the chain would stop
        // with a NullPointerException.
        JsonNode layout = ((Map<String, ObjectNode>) stations.get(null)).get("espn980").get("layout");
        ((ArrayNode) layout.get("private_params").get("left").get("private_params").get("items")).addObject()
                .put("name", "Call the studio").put("type", "text").putObject("target").put("typename", "action")
                .putObject("private_params").putArray("actions").addObject().put("name", "ctl:+12025550199");
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void warningThenDialer() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap mini_button_expand");
        phone.command("tap call_to_listen_button");

        // The warning popup is looked up by the "dialog" tag. If it was never shown, the lookup
        // returns null and the next line throws.
        DialogFragment popup = (DialogFragment) ((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("dialog");
        // The React root sits somewhere inside the dialog window's decor view, so find searches
        // that tree for it.
        ReactRootView root = find(popup.getDialog().getWindow().getDecorView());
        assertEquals("CTLPopup", root.getJSModuleName());
        assertEquals("+12025550980", root.getAppProperties().getString("ctl_number"));
        // what the popup's script calls when the listener agrees
        int id = root.getAppProperties().getInt("uiComponentId");
        PlayerModule player = new PlayerModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // done and then finish are called in the order the popup's script would call them. The
        // 3-second settle gives the dialer intent and the backend post time to complete before the
        // checks.
        player.done(id);
        player.finish(id);
        phone.settle(3000);
        assertEquals("tel:+12025550980", dialed());
        // The backend's ctl JSON is passed as the failure message, so a missing number shows what
        // was recorded.
        assertTrue(ctlCalls(), ctlCalls().contains("+12025550980"));

        phone.command("back");
        GeneralActionBus.getInstance().post("open_left_menu");
        phone.settle(3000);
        phone.command("tap Call the studio");
        assertEquals("tel:+12025550199", dialed());
        // This time no dialog fragment exists, which confirms that a menu ctl action dials without
        // showing the warning again.
        assertNull(((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("dialog"));
        assertTrue(ctlCalls(), ctlCalls().contains("+12025550199"));
    }

    /**
     * Fails unless the newest outside intent is ACTION_DIAL, and returns its data such as
     * "tel:+12025550980".
     */
    private String dialed() {
        Intent last = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, last.getAction());
        return last.getDataString();
    }

    @SuppressWarnings("unchecked")
    private static String ctlCalls() throws Exception {
        Field users = Backend.class.getDeclaredField("users");
        users.setAccessible(true);
        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null);
        return ((Map<String, ObjectNode>) users.get(null)).get(uid).get("ctl").toString();
    }

    /**
     * Depth-first, pre-order search that returns the first ReactRootView found under v, or null if
     * there is none. A nested root is still reached because every child group is searched in turn.
     */
    private static ReactRootView find(View v) {
        if (v instanceof ReactRootView) return (ReactRootView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ReactRootView r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
