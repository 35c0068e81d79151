/*
 * Sends one fire-and-forget GET request to the URL configured in resources each time
 * trackStationView is called. Every call starts a new thread, which opens the connection, logs the
 * response code and reads the body only in order to log it. Failures are logged or printed and
 * never reach the caller. An empty URL turns tracking off.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Manager for sending analytics information about the usage of app
 */
public class RFIAnalyticsManager {
    private static final String TAG = RFIAnalyticsManager.class.getSimpleName();

    /**
     * Read once in the constructor; an empty value means no request is ever sent.
     */
    private String serverUrl;

    public RFIAnalyticsManager(Context context) {
        serverUrl = context.getString(R.string.cfg_rfi_analytics_url);
        Log.d(TAG, "serverUrl=" + serverUrl);
    }

    /**
     * Reports a station view to the configured tracking server with a GET request
     */
    public synchronized void trackStationView() {
        // The lock covers only this check and the thread start, so requests from separate calls
        // still run in parallel on their own threads.
        if (StringUtil.isStringEmpty(serverUrl))
            return;

        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {

                        Log.d(TAG, "request=" + serverUrl);

                        URL url = new URL(serverUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                        int timeoutInMillis = 10 * 1000; // 10s

                        urlConnection.setReadTimeout(timeoutInMillis);
                        // The read timeout is 10 000 ms and the connect timeout is 15 000 ms (10
                        // 000 + 5 000).
                        urlConnection.setConnectTimeout(timeoutInMillis + (5*1000));
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoInput(true);

                        urlConnection.connect();

                        // Fetching the response code completes the request before the body is
                        // read.
                        int response = urlConnection.getResponseCode();
                        Log.d(TAG, "response=" + response);

                        String result = null;
                        StringBuffer buffer = new StringBuffer();
                        InputStream is = null;

                        // For error statuses getInputStream throws, so the result is logged as
                        // null instead of the body.
                        try{
                            is = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            String inputLine = "";
                            // readLine strips line breaks, so a multi-line body is logged as one
                            // joined line.
                            while ((inputLine = br.readLine()) != null) {
                                buffer.append(inputLine);
                            }
                            result = buffer.toString();
                        } catch (Exception e) {
                            Log.i(TAG, "Error reading InputStream");
                            result = null;
                        }
                        finally {
                            if (is != null) {
                                // A failure while closing is logged on its own and does not hide
                                // the result that was already read.
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    Log.i(TAG, "Error closing InputStream");
                                }
                            }
                        }

                        Log.d(TAG, "result=" + result);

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
}
