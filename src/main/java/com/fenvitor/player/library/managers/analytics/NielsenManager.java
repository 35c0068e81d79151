/*
 * Forwards live station playback to the Nielsen AppSdk through a single instance that initialize
 * builds. The constructor reads configuration strings, starts a background looper for playhead
 * ticks, builds the SDK and subscribes to PlayerManager entry events, whose STARTED, PAUSED and
 * END states drive startMeasuring, stopMeasuring and endMeasuring. Each public method that uses
 * the SDK first calls initSDK, which rebuilds it when it is missing or invalid, and returns early
 * while none is usable. startMeasuring begins a self-repeating handler message that stopMeasuring
 * and endMeasuring cancel.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Reports live playback of stations to the Nielsen AppSdk.
 */
public class NielsenManager implements IAppNotifier {
    private static final String TAG = NielsenManager.class.getSimpleName();

    /**
     * Set only by initialize, so getInstance returns null until initialize has been called.
     */
    private static NielsenManager instance;
    /**
     * Delay in milliseconds between playhead reports, giving one report every two seconds while
     * measuring.
     */
    private static final long PLAY_AHEAD_INTERVAL = 2000L;

    private Context context;
    private String appId, appName, sfsCode, assetId, providerName;
    private String versionName;
    private int versionCode;

    /**
     * Null when appId is empty or the last build came back invalid, which is why each public
     * method checks it after calling initSDK.
     */
    private com.nielsen.app.sdk.AppSdk mAppSdk;
    private Handler progressHandler;

    public static NielsenManager getInstance() {
        return instance;
    }


    private NielsenManager(Context context) {
        this.context = context;
        appId = context.getString(R.string.an_cfg_nielsen_appid);
        appName = context.getString(R.string.an_cfg_nielsen_appname);
        sfsCode = context.getString(R.string.an_cfg_nielsen_sfcode);
        assetId = context.getString(R.string.an_cfg_nielsen_asset);
        providerName = context.getString(R.string.an_cfg_nielsen_provider);

        try {
            // If this lookup throws, versionName stays null and versionCode stays 0, so initSDK
            // sends the app version as "null(0)".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // periodically reports the playhead position while playing
        final HandlerThread progressThread = new HandlerThread("progressThread");
        progressThread.start();
        progressHandler = new Handler(progressThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "progressHandler");
                // The playhead is wall-clock time in whole seconds: for example 12345678 ms
                // becomes 12345.
                mAppSdk.setPlayheadPosition(System.currentTimeMillis() / 1000L);
                // Re-posts itself with what 0, so the loop keeps running until stopMeasuring or
                // endMeasuring removes the pending what-0 messages.
                sendEmptyMessageDelayed(0, PLAY_AHEAD_INTERVAL);
            }
        };

        initSDK();

        PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent eventEntry) {
                // Entries without an id are ignored, and so are non-live entries below; states
                // other than the three handled do nothing.
                if ((eventEntry.getEntry() == null) || (eventEntry.getEntry().getId() == null))
                    return;

                if (eventEntry.getEntry().getLive()) {
                    Log.d(TAG, "entryEvent " + eventEntry.getState().name());

                    if (eventEntry.getState() == EntryEvent.State.STARTED) {
                        // The station is looked up by the entry's channel id, and its name is sent
                        // as the channel name.
                        startMeasuring(StationManager.getInstance().getStationForChannel(eventEntry.getEntry().getChannel().getId()).getName());
                    } else if (eventEntry.getState() == EntryEvent.State.PAUSED) {
                        stopMeasuring();
                    } else if (eventEntry.getState() == EntryEvent.State.END) {
                        endMeasuring();
                    }
                }
            }
        });
    }

    public static void initialize(Context context) {
        instance = new NielsenManager(context);
    }

    private void initSDK() {
        // Runs only when there is no SDK or the current one reports itself invalid, so a valid
        // instance is reused across calls.
        if (mAppSdk == null || mAppSdk.isValid() == false) {
            // An empty app id turns Nielsen off: mAppSdk stays null and every public method that
            // uses it returns early.
            if (!appId.isEmpty()) {
                JSONObject configVal = null;

                Log.d(TAG, "initSDK start");
                try {
                    configVal = new JSONObject()
                            .put("appid", appId)
                            .put("appname", appName)
                            .put("appversion", versionName + "(" + versionCode + ")")
                            .put("sfcode", sfsCode)
                            .put("nol_devdebug", "DEBUG");
                    Log.i(TAG, "SDK will be initialized with config:\n" + configVal.toString(2));
                } catch (Exception e) {
                    // If building the config fails, configVal stays null and the SDK is still
                    // constructed with it.
                    Log.e(TAG, "Couldn't prepare JSONObject for config", e);
                }
                mAppSdk = new com.nielsen.app.sdk.AppSdk(context, configVal, this);

                // An invalid SDK is dropped, so the next public call tries to build it again.
                if (mAppSdk != null && mAppSdk.isValid() == false) {
                    mAppSdk = null;
                } else
                    Log.d(TAG, "optOutStatus=" + mAppSdk.getOptOutStatus());

                Log.d(TAG, "initSDK done");
            }
        }
    }

    @Override
    public void onAppSdkEvent(long timestamp, int code, String description) {
        Log.d(TAG, "onAppSdkEvent " + timestamp + " " + code + " " + description);
    }

    public void startMeasuring(String stationName) {
        Log.d(TAG, "startMeasuring " + stationName);
        initSDK();
        if (mAppSdk == null) return;

        try {
            JSONObject meta = new JSONObject()
                    .put("dataSrc", "cms")
                    .put("type", "radio")
                    .put("stationType", "2")
                    .put("assetid", assetId)
                    .put("provider", providerName);

            mAppSdk.loadMetadata(meta);

            // play params
            JSONObject params = new JSONObject().put("channelName", stationName);
            mAppSdk.play(params);
            // Schedules the first playhead tick; each later tick is re-posted by the handler
            // itself.
            progressHandler.sendEmptyMessageDelayed(0, PLAY_AHEAD_INTERVAL);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't start measuring", e);
        }
    }

    public void stopMeasuring() {
        Log.d(TAG, "stopMeasuring");
        initSDK();
        if (mAppSdk == null) return;

        // Cancels the playhead loop before telling the SDK to stop.
        progressHandler.removeMessages(0);
        mAppSdk.stop();
    }

    public void endMeasuring() {
        Log.d(TAG, "endMeasuring");
        initSDK();
        if (mAppSdk == null) return;

        // Cancels the playhead loop the same way as stopMeasuring, but reports the end of content
        // through end() instead of stop().
        progressHandler.removeMessages(0);
        mAppSdk.end();
    }

    /**
     * Returns null when Nielsen is turned off or the SDK could not be built.
     */
    public String getOptOutUrl() {
        initSDK();
        if (mAppSdk == null)
            return null;

        return mAppSdk.userOptOutURLString();
    }

    public void bailOut(String text) {
        Log.d(TAG, "bailOut " + text);
        initSDK();
        if (mAppSdk == null) return;

        // Passes the given text to the SDK's userOptOut, then logs the opt-out status that
        // results.
        mAppSdk.userOptOut(text);
        Log.d(TAG, "optOutStatus=" + mAppSdk.getOptOutStatus());

    }

    /**
     * Reflects only whether an app id is configured, not whether the SDK was built successfully.
     */
    public boolean isActive() {
        return !appId.isEmpty();
    }
}
