/*
 * Holds shared networking helpers as a singleton: a custom user agent, the configured app id, a
 * network type check and a lazily built HTTP response cache. The constructor extends the system
 * http.agent property once with the package name and app version. initialize does nothing while an
 * instance exists, and clean clears it so the next initialize builds a new one.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.utils.Profiler;

import java.io.File;

import okhttp3.Cache;

public class RetrofitUtils {

    private static RetrofitUtils instance;
    private final static String TAG = RetrofitUtils.class.getSimpleName();

    /**
     * Codes returned by getConnectivityStatus.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    private static final int CACHE_SIZE = 10*1024*1024;//10 MB

    private Cache cache = null;
    private Context context;
    private String userAgent;
    private String  appId;

    /**
     * The contains check prevents adding the app id and version twice when the system property was
     * already extended by an earlier instance in the same process.
     */
    private RetrofitUtils(Context context) {
        this.context = context;

        //set custom UserAgent
        userAgent = System.getProperty("http.agent");
        if (!userAgent.contains(context.getApplicationContext().getPackageName())) {
            userAgent +="; appId=" + context.getApplicationContext().getPackageName();

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Example: for a version name of 2.1 and a version code of 21, ";
                // appVersion=2.1(21)" is added.
                userAgent += "; appVersion=" + pInfo.versionName + "(" + pInfo.versionCode + ")";
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            // Writing the property back makes the extended agent the value that later reads of
            // http.agent see in this process.
            System.setProperty("http.agent", userAgent);
        }
        appId = context.getString(R.string.cfg_application_name);
    }

    public static void initialize(Context context) {
        if (instance == null)
            instance = new RetrofitUtils(context);
    }

    /**
     * Active network types other than wifi or mobile, like no active network at all, are reported
     * as TYPE_NOT_CONNECTED.
     */
    public int getConnectivityStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public boolean isConnected() {
        return getConnectivityStatus() != TYPE_NOT_CONNECTED;
    }

    public String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus();
        String status = null;
        if (conn == RetrofitUtils.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == RetrofitUtils.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == RetrofitUtils.TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

    public static RetrofitUtils getInstance() {
        return instance;
    }

    /**
     * Built on the first call and reused after that: a 10 MiB cache in the "retrofit" folder under
     * the app's files directory. If initialisation fails, the error is logged and the cache is
     * still returned.
     */
    public Cache getRetrofitCache() {
        if (cache == null) {
            Profiler.getInstance().start("anretrofit:buildCache");
            File file = new File(context.getFilesDir(), "retrofit");
            cache = new Cache(file, CACHE_SIZE);
            try {
                cache.initialize();
            } catch (Exception ex) {
                Log.e(TAG, "error initializating cache", ex);
            }
            Profiler.getInstance().end("anretrofit:buildCache");
        }
        return cache;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The cache is kept, since only the context and the strings are cleared.
     */
    private void cleanInternal() {
        context = null;
        appId = null;
        userAgent = null;
    }

    public static void clean() {
        if (instance != null)
            instance.cleanInternal();

        instance = null;
    }
}
