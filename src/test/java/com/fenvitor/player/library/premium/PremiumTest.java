/*
 * Runs the app's paywall flow end to end and then inspects what reached the backend. The order is
 * fixed: boot, close the station selector, open settings, open the paywall, confirm that tapping
 * alone leaves the user unpaid, record a purchase, then read the stored user profile. Billing
 * state is read from the PlayBillingManager singleton, and the profile is read from the backend's
 * private static users map by reflection.
 */
package com.fenvitor.player.library.premium;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J44: the settings' subscribe button opens the paywall; billing answers unpaid until a purchase is made, which makes the user premium, ad free, and is sent to the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PremiumTest {
    /**
     * JUnit builds a new test instance for each test method, so every test boots its own Phone.
     */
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
    @SuppressWarnings("unchecked")
    public void paywallStaysUnpaidUntilPurchase() throws Exception {
        // A null argument boots without a deep link; ProgramBlocksTest passes a URI here to pick
        // the station.
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        phone.command("tap icon_settings");
        phone.command("tap subscribe_btn");
        assertTrue(phone.top() instanceof BillingActivity);

        // Tapping the button by itself must not make the user premium: the billing screen stays on
        // top and isPremiumUser stays false until a purchase exists.
        phone.command("tap Subscribe now");
        assertTrue(phone.top() instanceof BillingActivity);
        assertFalse(PlayBillingManager.getInstance().isPremiumUser());

        // Records a purchase of the monthly sku as a subscription. The settle after it gives the
        // app time to see the purchase, leave BillingActivity and update the settings card.
        BillingClient.recordPurchase("radioespn980.premium.monthly", BillingClient.SkuType.SUBS);
        phone.settle(5000);
        assertTrue(phone.top() instanceof SingleScreenActivity);
        assertTrue(PlayBillingManager.getInstance().isAdsFree());
        // The subscription card's name row is expected to name the monthly plan once the purchase
        // is seen.
        assertEquals("Subscription (1 month)", ((TextView) phone.find("subscription_name", false)).getText().toString());

        // users is a private static field, so setAccessible is needed and get(null) reads it
        // without an instance; renaming the field makes getDeclaredField throw and the test fail.
        Field users = Backend.class.getDeclaredField("users");
        users.setAccessible(true);
        // The uid the app saved in its default shared preferences is the key of this user's entry
        // in the backend map.
        String uid = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("uid", null);
        ObjectNode profile = (ObjectNode) ((Map<String, ObjectNode>) users.get(null)).get(uid).get("profile");
        // path returns a missing node rather than null when the field is absent, so asText gives
        // an empty string and the assertEquals fails with a readable message instead of an NPE.
        assertEquals("GPA.0000-1", profile.path("purchaseReceiptId").asText());
        assertTrue(profile.hasNonNull("purchaseExpirationDate"));
    }
}
