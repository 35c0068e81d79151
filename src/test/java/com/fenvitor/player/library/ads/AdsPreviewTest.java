/*
 * Boots the app on a 360x640 dp screen and scrolls the first visible RecyclerView until the view
 * dump contains ads_label. It then checks that the label reads Advertisement and that the view
 * beside it holds an AdView with the station's home ad unit id.
 */
package com.fenvitor.player.library.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The station's ad configuration is loaded and the layout's ads_preview shows its view ad (home_ad) under an "Advertisement" label. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsPreviewTest {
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
    public void adsPreviewShowsAnAd() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        RecyclerView list = first(phone.top().getWindow().getDecorView());
        // Scrolls at most 20 times by 300 pixels each and stops once the label appears in the
        // dump. The extra settle after the loop leaves time for the ad view to be attached.
        for (int i = 0; i < 20 && !phone.dump().contains("#ads_label"); i++) {
            list.scrollBy(0, 300);
            phone.settle(300);
        }
        phone.settle(2000);

        TextView label = (TextView) phone.find("ads_label", false);
        assertEquals("Advertisement", label.getText().toString());
        // The ad container is taken as the second child of the label's parent, so the layout must
        // keep the container in that position.
        ViewGroup container = (ViewGroup) ((ViewGroup) label.getParent()).getChildAt(1);
        // On failure, the message shows the container's visibility and child count.
        assertTrue(container.getVisibility() + " " + container.getChildCount(), container.getChildCount() > 0);
        View ad = container.getChildAt(0);
        assertTrue(ad instanceof AdView);
        // The ad unit id must be the one the station's configuration gives for home_ad.
        assertEquals("ca-app-pub-espn980/home", ((AdView) ad).getAdUnitId());
    }

    /**
     * Searches depth-first in child order and returns the first RecyclerView that is shown, or
     * null when there is none.
     */
    private static RecyclerView first(View v) {
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = first(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
