/*
 * Singleton that tracks whether the app is visible and which network type is active, publishing
 * each through a size-one ReplaySubject. A new subscriber therefore gets the latest value at once,
 * delivered on a new thread. Going hidden computes the seconds since the app became visible. After
 * a one-second delay on a private handler thread, those seconds are reported to AnalyticsManager,
 * unless the app became visible again meanwhile. init must run before getInstance returns
 * non-null.
 */
package com.fenvitor.player.library.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.utils.Profiler;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

//App state manager
// keep state of app
// keep track of visibility and connectivity

public class AppStateManager {
    private static final String TAG = AppStateManager.class.getSimpleName();

    /**
     * Values emitted by the connectivity observable; a connected network that is neither Wi-Fi nor
     * mobile maps to NETWORK_NONE.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static final int MESSAGE_SEND_FOREGROUND_STAT = 1;

    private boolean appVisibile = false;

    ConnectivityManager cm;
    /**
     * Starts at -1, outside the three values, so the first updateNetworkType always emits.
     */
    private int connectivityType = -1;

    private Subject<Boolean, Boolean> appVisibleSubject;
    private Observable<Boolean> appVisibleObservable;

    private Subject<Integer, Integer> connectivitySubject;
    private Observable<Integer> connectivityObservable;

    private static AppStateManager instance;

    private Handler handler;

    /**
     * lastTimeOn is the elapsedRealtime in milliseconds at the start of the current visible
     * period, 0 meaning none; timeOn is the pending foreground time in whole seconds.
     */
    private long lastTimeOn = 0;
    private long timeOn = 0;

    //singleton access
    public static AppStateManager getInstance() {
        return instance;
    }

    /**
     * constructor that starts observing network
     *
     * @param context
     */
    private AppStateManager(Context context) {
        Log.d(TAG, "constructor");

        appVisibleSubject = ReplaySubject.createWithSize(1);
        appVisibleObservable = appVisibleSubject.observeOn(Schedulers.newThread());

        HandlerThread thread = new HandlerThread("tick thread");
        thread.start();

        // Runs on its own thread. A report resets lastTimeOn so the next visible call starts a new
        // period, but timeOn is cleared only when AnalyticsManager exists.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Log.d(TAG, "handleMessage "+msg.what);
                switch (msg.what) {
                    case MESSAGE_SEND_FOREGROUND_STAT:
                        Log.d(TAG, "handleMessage "+timeOn);
                        if(timeOn>0){
                            lastTimeOn=0;
                            if(AnalyticsManager.getInstance()!=null){
                                AnalyticsManager.getInstance().trackAppForegroundTime(timeOn);
                                timeOn = 0;
                            }
                        }
                        Profiler.getInstance().stop("application:load");
                        break;
                }

            }
        };


        //and one for connectivity
        connectivitySubject = ReplaySubject.createWithSize(1);
        connectivityObservable = connectivitySubject.observeOn(Schedulers.newThread());

        //get network type right now
        cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Emits the current type at once, so subscribers have a value before any broadcast
        // arrives.
        updateNetworkType();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // register broadcast receiver
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkType();
            }
        };

        context.registerReceiver(broadcastReceiver, intentFilter);
    }


    /**
     * create an instance
     *
     * @param context
     */
    public static synchronized void init(Context context) {
        // Synchronized and idempotent: later calls keep the first instance and the context it
        // registered with.
        if (instance == null) {
            instance = new AppStateManager(context);
        }
    }


    private void updateNetworkType() {
        int newType = NETWORK_NONE;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                newType = NETWORK_WIFI;
            }
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                newType = NETWORK_MOBILE;
            }
        }

        // Emits only on change, so repeated broadcasts for the same network type are ignored.
        if (newType != connectivityType) {
            Log.d(TAG, "updateNetworkType "+newType);
            connectivityType = newType;
            connectivitySubject.onNext(connectivityType);
        }
    }

    //updates app visibility and tracks foreground time
    public synchronized void setAppVisible(boolean isVisible) {
        appVisibile = isVisible;
        // Emits on every call, even when the visibility did not change.
        appVisibleSubject.onNext(isVisible);

        if(isVisible){
            // Becoming visible within a second of being hidden cancels the pending report, and
            // because lastTimeOn stays set the period continues. Example: visible at 0 s and
            // hidden at 30 s gives timeOn 30 with a report due at 31 s; visible again at 30.5 s
            // cancels it; hidden at 60 s gives timeOn 60, reported at 61 s.
            handler.removeMessages(MESSAGE_SEND_FOREGROUND_STAT);
            if(lastTimeOn==0){
                lastTimeOn = SystemClock.elapsedRealtime();
                timeOn = 0;
            }
        }else{
            if(lastTimeOn>0){
                Log.d(TAG, "lastTimeOn>0");
                // Integer division drops the remainder, so 59,999 ms becomes 59 seconds.
                timeOn = (SystemClock.elapsedRealtime()-lastTimeOn)/1000;
                handler.sendEmptyMessageDelayed(MESSAGE_SEND_FOREGROUND_STAT, 1000);
            }
        }
    }

    //access to app visible state
    public boolean isAppVisibile() {
        return appVisibile;
    }

    //an observable for app visibility
    public Observable<Boolean> getAppVisibleObservable() {
        return appVisibleObservable;
    }

    //access to connectivity type
    public int getConnectivityType() {
        return connectivityType;
    }

    //an observable for connectivity
    public Observable<Integer> getConnectivityObservable() {
        return connectivityObservable;
    }
}
