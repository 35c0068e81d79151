/*
 * Follows the photo path from the station's galleries preview down to the full-screen pager, with
 * the backend started and stopped around the test. The preview is reached through the news test's
 * scroll helper. Then an album title is tapped and a grid cell is clicked. Finally the PhotoDialog
 * is picked out of the top activity's fragments, and its pager is checked against the grid.
 */
package com.fenvitor.player.library.photos;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.news.SocialNewsTest;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The galleries preview shows the station's albums; an album opens its photo grid; a photo opens the full-screen pager at that photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleriesTest {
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
    public void albumAndPhoto() throws Exception {
        phone.boot(null);
        phone.settle(30000);
        phone.command("tap ESPN 980"); // the first run opens the station selector: the current station closes it
        SocialNewsTest.scrollTo(phone, "Game day at the stadium");
        // A second album is listed as well, so the preview shows more than the album tapped below.
        assertNotNull(phone.find("In the studio", false));

        phone.command("tap Game day at the stadium");
        RecyclerView grid = (RecyclerView) phone.find("photo_list_content", false);
        // The album holds three photos, and the pager below must hold the same count.
        assertEquals(3, grid.getAdapter().getItemCount());

        // Clicks the second cell (index 1), so the pager's starting page can be told apart from
        // its default of 0.
        grid.getChildAt(1).performClick();
        phone.settle(3000);
        PhotoDialog dialog = null;
        // Keeps the last PhotoDialog among the fragments; it stays null if none was added, which
        // the next assertion catches.
        for (Fragment f : ((AppCompatActivity) phone.top()).getSupportFragmentManager().getFragments())
            if (f instanceof PhotoDialog) dialog = (PhotoDialog) f;
        assertNotNull(dialog);
        // The dialog's root view is the pager itself, so this cast fails if that layout changes.
        ViewPager pager = (ViewPager) dialog.getView();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
