/*
 * Starts the backend around one test that checks four ways in, in order. The first is a boot deep
 * link naming a station and a stream. The second is an article link sent from the current top
 * activity. The third and fourth are explicit SingleScreenActivity intents carrying station and
 * channel extras. Each step settles and then checks the new top activity's station extra or the
 * visible page.
 */
package com.fenvitor.player.library.nav;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import server.Backend;

import static org.junit.Assert.assertEquals;

/** A deep link opens its station and plays its stream, or opens an article; a channel extra opens the channel page, also in a tab. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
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
    public void deepLinksOpenStationStreamArticleAndChannel() throws Exception {
        // Booting with a URI makes the launch itself carry the deep link, with station espn630 and
        // stream espn630-live-stream.
        phone.boot("radioespn980://open?stationId=espn630&streamId=espn630-live-stream");
        phone.settle(30000);
        assertEquals("espn630", phone.top().getIntent().getStringExtra(SingleScreenActivity.KEY_STATION_ID));
        // The player's last event has to be for the linked stream and in the STARTED state, which
        // shows the link also started playback.
        EntryEvent last = PlayerManager.getInstance().getLastEvent();
        assertEquals("espn630-live-stream", last.getEntry().getId());
        assertEquals(EntryEvent.State.STARTED, last.getState());

        Activity top = phone.top();
        // The link names only a source and an article; the next line checks that the app opened
        // station espn980 for it.
        top.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("radioespn980://open?sourceId=src-espn980&articleId=p-1")));
        phone.settle(20000);
        assertEquals("espn980", phone.top().getIntent().getStringExtra(SingleScreenActivity.KEY_STATION_ID));
        phone.find("Quarterback cleared to play Sunday", false);

        // An explicit intent whose extras choose both the station and the channel. The check reads
        // the page's channel_name view.
        phone.top().startActivity(new Intent(phone.top(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, "espn980")
                .putExtra(SingleScreenActivity.KEY_CHANNEL_ID, "espn980-podcasts"));
        phone.settle(20000);
        assertEquals("The Drive Podcast", ((TextView) phone.find("channel_name", false)).getText().toString());

        // on a tabs station the channel page opens in the current tab
        phone.top().startActivity(new Intent(phone.top(), SingleScreenActivity.class)
                .putExtra(SingleScreenActivity.KEY_STATION_ID, "espn630")
                .putExtra(SingleScreenActivity.KEY_CHANNEL_ID, "espn630-talk"));
        phone.settle(20000);
        // Like the espn980 step, this one is checked through the channel_name view, here for
        // espn630-talk.
        assertEquals("Terps Talk", ((TextView) phone.find("channel_name", false)).getText().toString());
    }
}
