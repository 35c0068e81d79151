/*
 * Receives the install referrer broadcast and logs every extra. A "referrer" extra is stored in
 * ReferrerManager, which is created from the application context if no instance exists yet. The
 * same intent is then passed on to the Google Analytics campaign receiver.
 */
package com.fenvitor.player.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvitor.player.library.managers.ReferrerManager;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (String key: intent.getExtras().keySet()) {
            Log.d(InstallListener.class.getSimpleName(), key + " = " + intent.getExtras().get(key));
        }

        if (intent.hasExtra("referrer")) {
            if (ReferrerManager.getInstance() == null) {
                ReferrerManager.initialize(context.getApplicationContext());
            }
            ReferrerManager.getInstance().setReferrer(intent.getStringExtra("referrer"));
        }

        new CampaignTrackingReceiver().onReceive(context, intent);
    }

}
