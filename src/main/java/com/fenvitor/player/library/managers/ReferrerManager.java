/*
 * Keeps the app's install referrer as a singleton. The raw string is stored in the default shared
 * preferences, and a parsed Referrer is held in memory. Every setReferrer call also notifies the
 * profile and analytics managers when they exist.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;

public class ReferrerManager {

    private static final String TAG = ReferrerManager.class.getSimpleName();
    private static ReferrerManager instance;
    private static final String KEY_REFERRER = "referrer";

    private SharedPreferences sharedPreferences;
    private Referrer referrer = null;

    private ReferrerManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static ReferrerManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new ReferrerManager(context);
    }

    /**
     * Null only clears the in-memory referrer; the stored raw string stays. Analytics is notified
     * in both cases, with null for a null value.
     */
    public void setReferrer(String value) {
        Log.d(TAG, "setReferrer " + value);
        if (value == null) {
            referrer = null;
        } else {
            sharedPreferences.edit().putString(KEY_REFERRER, value).apply();

            if (ProfileManager.getInstance() != null) {
                ProfileManager.getInstance().updateReferrer();
            }
            //parse the referrer
            referrer = new Referrer();
            referrer.setValue(value);
            Log.d(TAG, referrer.toString());
        }
        //update backend
        if (AnalyticsManager.getInstance()!=null)
            AnalyticsManager.getInstance().trackInstallAction(referrer);
    }

    /**
     * Set only by setReferrer in the current process, so it is null after a restart until
     * setReferrer runs again.
     */
    public Referrer getReferrer() {
        return referrer;
    }

    /**
     * Reads the persisted raw string, which survives restarts, unlike getReferrer.
     */
    public String getReferrerValue() {
        return sharedPreferences.getString(KEY_REFERRER, null);
    }
}
