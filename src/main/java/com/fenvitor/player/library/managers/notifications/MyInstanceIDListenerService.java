/*
 * Starts UpdateTokenIntentService whenever the instance ID token is refreshed, after the base
 * class has run its own handling.
 */
package com.fenvitor.player.library.managers.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        Intent intent = new Intent(this, UpdateTokenIntentService.class);
        startService(intent);
    }
}
