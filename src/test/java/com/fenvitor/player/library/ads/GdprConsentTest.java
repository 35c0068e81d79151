package com.fenvitor.player.library.ads;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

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
import static org.junit.Assert.assertTrue;

/** In a GDPR country, a station with an AerServ placement asks for ad consent; Accept is kept, told to the backend, and answered with a feedback text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GdprConsentTest {
    private final Phone phone = new Phone();

    @Before
    public void start() throws Exception {
        // The backend is started first, because the edits below change its static data before the
        // app boots and fetches it.
        Backend.start(Phone.PORT);
        // this test's backend data: a GDPR country, and an AerServ banner among the station's view ads
        ((ObjectNode) field("app")).put("gdprCountry", true);
        ObjectNode station = ((Map<String, ObjectNode>) field("stations")).get("espn980");
        ((ObjectNode) station.get("ads").get("viewAds")).putObject("aerserv_ad")
                .put("type", "AerServBannerConfig").put("id", "espn980-aerserv").put("adUnit", "1001234").put("size", "small");
    }

    @After
    public void stop() {
        Backend.stop();
    }

    @Test
    public void consentIsAskedAndKept() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        // The consent prompt is answered straight after boot.
        phone.command("tap accept_button");

        assertEquals("Thank you. You will see personalised ads.", ((TextView) phone.find("feedback_text", false)).getText().toString());
        // Consent must be stored as int 1. The -1 default makes the check fail when nothing was
        // stored.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("AdsManager", 0).getInt("player.key.aerserv.user_consent", -1));
        // The app's uid in the default prefs is the key of its profile in the backend's users map.
        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null);
        // path() with asBoolean(false) makes a missing gdprConsent field fail the assertion
        // instead of throwing.
        assertTrue(((Map<String, ObjectNode>) field("users")).get(uid).path("gdprConsent").asBoolean(false));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(String name) throws Exception {
        Field f = Backend.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(null);
    }
}
