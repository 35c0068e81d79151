package com.fenvitor.player.library.managers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.PlayerApplication;

/**
 * Gives user data that is needed before the profile is loaded (e.g. the analytics user id).
 */
public class DataManager {

    // same key the ProfileManager stores the profile uid under
    private static final String KEY_UID = "uid";
    private static DataManager instance;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * @return the uid of the stored profile, null when there is none yet
     */
    public String getUserId() {
        Context context = PlayerApplication.getInstance();
        if (context == null) {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_UID, null);
    }
}
