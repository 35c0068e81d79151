/*
 * Builds tracking request URLs for screen views, actions and player events, then sends each one as
 * a GET from its own background thread; only the response status code is used, and only for
 * logging. The constructor reads the endpoint, app name and ocid from string resources, and all
 * write methods do nothing when the app name is empty. writeEvent keeps per-stream session state
 * (start timestamp, event, play and pause counters, accumulated play time), which getEventURL
 * reads and updates, so events must arrive in playback order. updateURL separately appends the
 * ocid to other URLs.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;

import java.net.HttpURLConnection;
import java.net.URL;

public class DPMGAnalyticsManager {

    private static final String TAG = DPMGAnalyticsManager.class.getSimpleName();
    /**
     * Id of the stream the current session belongs to; it is null until the first event, so the
     * first writeEvent always starts a session.
     */
    private String currentStreamId = null;
    private String ocid = null;
    private String address;
    private String appName;
    private String appUrl;

    /**
     * Session state, reset together in writeEvent whenever the stream id changes and changed only
     * inside synchronized methods. lastPlayTime is the wall-clock time of the latest PLAY, or 0
     * when no play span is open; cumulatedPlayTime sums closed play spans in milliseconds.
     */
    private long sessionTimeStamp;
    private int eventCounter;
    private int playCounter;
    private int pauseCounter;
    private long lastPlayTime;
    private long cumulatedPlayTime;

    /**
     * Set only by setProfile; until then it is null when the URLs are built.
     */
    private String alias;

    /**
     * The endpoint, app name and ocid all come from resources; appUrl is encoded once here and
     * reused as the c7 parameter of every request.
     */
    public DPMGAnalyticsManager(Context context) {
        address = context.getString(R.string.cfg_dpmg_url);
        appName = context.getString(R.string.cfg_dpmg_app);
        ocid = context.getString(R.string.cfg_dpmg_ocid);
        appUrl = Util.getEncodedUrl("http://app.player.example/" + appName);
    }

    /**
     * The URL is built on the calling thread while holding the lock, so it reads a consistent
     * alias; only the network call runs on the new thread. A malformed endpoint makes the URL
     * builder throw, which is caught and printed here, so no thread is started.
     */
    public synchronized void writeView(final String name) {
        if (appName == null || appName.isEmpty()) return;

        try {
            final String serverUrl = getViewURL(name);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Log.d(TAG, "request=" + serverUrl);
                        URL url = new URL(serverUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();

                        // Reading the response code makes the thread wait for the server's reply;
                        // the value is only logged.
                        int response = conn.getResponseCode();
                        Log.d(TAG, "response=" + response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as writeView: the URL, carrying the action as ns_st_ev, is built under the lock
     * and sent by a fresh thread whose failures are only printed.
     */
    public synchronized void writeAction(final String action) {
        if (appName == null || appName.isEmpty()) return;

        try {
            final String serverUrl = getActionURL(action);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Log.d(TAG, "request=" + serverUrl);
                        URL url = new URL(serverUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();

                        int response = conn.getResponseCode();
                        Log.d(TAG, "response=" + response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignored when there is no app name or stream id. The session switch and the URL build, which
     * bumps the counters, both run under this instance's lock, so concurrent calls cannot
     * interleave their counter updates. Each request is sent on its own thread, so requests may
     * still reach the server out of order.
     */
    public synchronized void writeEvent(AnalyticsManager.PlayerEvent event, Stream stream, long pos) {
        if (appName == null || appName.isEmpty() ||
                stream == null || stream.getId() == null) return;

        try {

            Log.d(TAG, "writeEvent " + event + " " + stream);

            // a new stream starts a new session
            if (!stream.getId().equals(this.currentStreamId)) {
                // The session id sent as ns_st_id is this start time, so repeated events for one
                // stream share an id while each switch to another stream gets a new one.
                this.sessionTimeStamp = System.currentTimeMillis();
                this.eventCounter = 0;
                this.playCounter = 0;
                this.pauseCounter = 0;
                this.lastPlayTime = 0;
                this.cumulatedPlayTime = 0;
                this.currentStreamId = stream.getId();
            }

            final String serverUrl = getEventURL(event, stream, pos);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Log.d(TAG, "request=" + serverUrl);
                        URL url = new URL(serverUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();

                        int response = conn.getResponseCode();
                        Log.d(TAG, "response=" + response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the event onto play, pause or end, updates the session counters as a side effect and
     * returns the full request URL. After the mapping, an event that is none of PLAY, PAUSE or END
     * keeps the default "pause" type but does not bump pauseCounter.
     */
    private synchronized String getEventURL(AnalyticsManager.PlayerEvent event, Stream stream, long position) throws Exception {

        // STOP and ERROR are reported as pause, so they also close the open play span and count as
        // pauses.
        if (event == AnalyticsManager.PlayerEvent.STOP || event == AnalyticsManager.PlayerEvent.ERROR) {
            event = AnalyticsManager.PlayerEvent.PAUSE;
        }

        Uri.Builder builder = new Uri.Builder();
        // Only the protocol, host and path are taken from the configured address; any port or
        // query string in it is dropped.
        URL url = new URL(address);

        builder.scheme(url.getProtocol())
                .authority(url.getHost())
                .path(url.getPath());

        String eventType = "pause";
        long time = System.currentTimeMillis();
        if (event == AnalyticsManager.PlayerEvent.PLAY) {
            eventType = "play";
            lastPlayTime = time;
            playCounter++;
        }
        if (event == AnalyticsManager.PlayerEvent.PAUSE) {
            eventType = "pause";
            pauseCounter++;
        }
        if (event == AnalyticsManager.PlayerEvent.END)
            eventType = "end";

        // Counts every event in the session, including those mapped to pause; the first event of a
        // session also gets ns_st_pb=1 below.
        eventCounter++;

        builder.appendQueryParameter("ns_site", "YOUR_NS_SITE");
        builder.appendQueryParameter("c1", "22");
        builder.appendQueryParameter("c2", "YOUR_C2_ID");
        builder.appendQueryParameter("b_code_ver", "non-js-av");
        builder.appendQueryParameter("b_site_channel", "partners");
        builder.appendQueryParameter("b_vs_un", "ws");
        builder.appendQueryParameter("ns_c", "UTF-8");
        builder.appendQueryParameter("ns_type", "hidden");
        builder.appendQueryParameter("ns_st_sv", "4.1");
        builder.appendQueryParameter("ns_st_pn", "1");
        builder.appendQueryParameter("ns_st_cn", "1");
        builder.appendQueryParameter("ns_st_sp", "1");
        builder.appendQueryParameter("ns_st_tp", "1");
        builder.appendQueryParameter("ns_st_br", "0");
        builder.appendQueryParameter("ns_st_bp", "0");

        builder.appendQueryParameter("ns_st_pl", stream.getName());
        builder.appendQueryParameter("ns_st_id", "" + sessionTimeStamp);
        builder.appendQueryParameter("ns_st_ci", "" + stream.getId());
        builder.appendQueryParameter("ns_st_ty", "" + (Util.isVideo(stream) ? "vod" : "aod"));
        // Multiplying by 1000L makes the product a long. The same value fills three parameters.
        builder.appendQueryParameter("ns_st_cl", "" + (stream.getDuration() * 1000L));
        builder.appendQueryParameter("ns_st_el", "" + (stream.getDuration() * 1000L));
        builder.appendQueryParameter("ns_st_ca", "" + (stream.getDuration() * 1000L));

        builder.appendQueryParameter("ns_st_ev", eventType);
        builder.appendQueryParameter("ns_st_ec", "" + eventCounter);

        if (eventCounter == 1)
            builder.appendQueryParameter("ns_st_pb", "1");

        if (eventType.equals("end"))
            builder.appendQueryParameter("st_st_pe", "1");

        if (eventType.equals("play"))
            builder.appendQueryParameter("ns_st_sq", "" + playCounter);

        builder.appendQueryParameter("ns_st_po", "" + position);

        // Closes the open play span. With a PLAY at 10000 ms and a PAUSE at 13500 ms, 3500 is
        // added to cumulatedPlayTime and lastPlayTime goes back to 0, so a second pause straight
        // after adds nothing. The running total is sent as ns_st_pt.
        if (eventType.equals("pause") || eventType.equals("end")) {
            cumulatedPlayTime = cumulatedPlayTime + (lastPlayTime > 0 ? System.currentTimeMillis() - lastPlayTime : 0);
            lastPlayTime = 0;
            builder.appendQueryParameter("ns_st_pt", "" + cumulatedPlayTime);
        }
        // Both parameters carry the same pause count, for example 2 on the second pause of the
        // session.
        if (eventType.equals("pause")) {
            builder.appendQueryParameter("ns_st_pp", "" + pauseCounter);
            builder.appendQueryParameter("ns_st_pc", "" + pauseCounter);
        }

        // The timestamp taken near the start of this method is sent in two parameters.
        builder.appendQueryParameter("ns_utc", "" + time);
        builder.appendQueryParameter("ns__t", "" + time);
        builder.appendQueryParameter("ns_alias", alias);
        builder.appendQueryParameter("c7", appUrl);

        return builder.build().toString();
    }

    /**
     * Builds a view request from the screen name, alias, app URL and current time; it does not
     * touch the session state.
     */
    private synchronized String getViewURL(String name) throws Exception {
        Uri.Builder builder = new Uri.Builder();
        URL url = new URL(address);

        builder.scheme(url.getProtocol())
                .authority(url.getHost())
                .path(url.getPath());

        builder.appendQueryParameter("ns_site", "YOUR_NS_SITE");
        builder.appendQueryParameter("c1", "2");
        builder.appendQueryParameter("c2", "YOUR_C2_ID");
        builder.appendQueryParameter("b_code_ver", "non-js");
        builder.appendQueryParameter("b_site_channel", "partners");
        builder.appendQueryParameter("b_vs_un", "ws");
        builder.appendQueryParameter("ns_c", "UTF-8");
        builder.appendQueryParameter("ns_alias", alias);
        builder.appendQueryParameter("name", name);
        builder.appendQueryParameter("c7", appUrl);
        builder.appendQueryParameter("b_page_type", "idx|na");

        long time = System.currentTimeMillis();
        builder.appendQueryParameter("ns__t", "" + time);

        return builder.build().toString();
    }


    /**
     * Like getViewURL, but it sends the action as ns_st_ev and adds ns_type=hidden; it also leaves
     * the session state alone.
     */
    private synchronized String getActionURL(String action) throws Exception {
        Uri.Builder builder = new Uri.Builder();
        URL url = new URL(address);

        builder.scheme(url.getProtocol())
                .authority(url.getHost())
                .path(url.getPath());

        builder.appendQueryParameter("ns_site", "YOUR_NS_SITE");
        builder.appendQueryParameter("c1", "2");
        builder.appendQueryParameter("c2", "YOUR_C2_ID");
        builder.appendQueryParameter("b_code_ver", "non-js");
        builder.appendQueryParameter("b_site_channel", "partners");
        builder.appendQueryParameter("b_vs_un", "ws");
        builder.appendQueryParameter("ns_c", "UTF-8");
        builder.appendQueryParameter("ns_type", "hidden");
        builder.appendQueryParameter("ns_alias", alias);
        builder.appendQueryParameter("ns_st_ev", action);
        builder.appendQueryParameter("c7", appUrl);

        long time = System.currentTimeMillis();
        builder.appendQueryParameter("ns__t", "" + time);

        return builder.build().toString();
    }


    /**
     * Derives the alias from the profile uid by removing every '-' and then cutting the result to
     * at most 20 characters, so "ab-cd-ef" becomes "abcdef". Requests built before this call have
     * no alias.
     */
    public void setProfile() {
        // remove all '-' and limit to 20
        alias = ProfileManager.getInstance().getUid().replaceAll("-", "");
        alias = alias.substring(0, Math.min(alias.length(), 20));
    }

    /**
     * Returns the URL unchanged unless both the app name and the ocid are set. Otherwise it
     * appends ocid as a query parameter, choosing the separator by whether a '?' is already
     * present: "a/b" becomes "a/b?ocid=X" and "a/b?x=1" becomes "a/b?x=1&ocid=X". The ocid is
     * appended without encoding.
     */
    public String updateURL(String url) {
        if (!StringUtil.isStringEmpty(appName) && !StringUtil.isStringEmpty(ocid)) {
            if (url.contains("?"))
                url += "&";
            else
                url += "?";
            url += "ocid=" + ocid;
        }
        return url;
    }
}
