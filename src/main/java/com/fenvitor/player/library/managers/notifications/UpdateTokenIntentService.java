/*
 * Fetches the GCM instance token on the IntentService worker thread, derives the sender id from
 * the app id string, and hands the token to the NotificationManager singleton, which stores and
 * uploads it after its own delay.
 */
package com.fenvitor.player.library.managers.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.google.android.gms.iid.InstanceID;

public class UpdateTokenIntentService extends IntentService {

    private static final String TAG = UpdateTokenIntentService.class.getSimpleName();

    public UpdateTokenIntentService() {
        super(TAG);
    }

    /**
     * Get the token from GCM
     * @param intent the start intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG,"onHandleIntent");
        String instanceToken = null;
        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            String sender = getString(R.string.google_app_id);
            // the sender id is the part between the first two colons
            if(sender.contains(":")) {
                // For an id such as 1:123:android:abc, the first colon is at 1 and the search from
                // index 2 finds 5, giving 123.
                sender = sender.substring(sender.indexOf(':') + 1, sender.indexOf(':', 2));
            }
            Log.d(TAG, "sender=" + sender);

            instanceToken = instanceID.getToken(sender, "GCM");

            Log.d(TAG,"token=" + instanceToken);

        } catch (Exception ex){
            Log.e(TAG, "getToken", ex);
        }

        // set the instance token
        if( instanceToken != null && NotificationManager.getInstance() != null){
            NotificationManager.getInstance().setToken(instanceToken);
        }
    }
}
