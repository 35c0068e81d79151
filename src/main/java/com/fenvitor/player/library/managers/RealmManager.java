/*
 * Hands out Realm instances through a process-wide singleton. On first use it sets up the default
 * Realm configuration, with schema version 10 and the RealmMigration in this package, when Realm
 * has not been initialised yet. setContext must be called before the first getDefaultInstance.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmManager {

    private static final String TAG = RealmManager.class.getSimpleName();

    private Context context;

    public static final RealmManager instance;

    static {
        instance = new RealmManager();
    }

    private RealmManager() {
    }

    public static RealmManager getInstance()
    {
        return instance;
    }

    /**
     * Stores the application context, so holding it here does not keep an activity alive.
     */
    public void setContext(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so that when two threads both find Realm uninitialised, only one of them runs
     * init and sets the configuration.
     */
    public synchronized Realm getDefaultInstance() {
        Realm instance = null;
        try {
            instance = Realm.getDefaultInstance();
        } catch (IllegalStateException e) {
            //realm not initialized
            Log.d(TAG, "realm not initialized");
            Realm.init(context);
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .schemaVersion(10)
                    .migration(new RealmMigration())
                    .build();
            Realm.setDefaultConfiguration(config);
            instance = Realm.getDefaultInstance();
        }
        if (instance == null)
            Log.d(TAG, "WTF");
        return instance;
    }
}
