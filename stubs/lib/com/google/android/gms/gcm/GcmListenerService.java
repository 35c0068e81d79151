/* Stand-in for GCM's GcmListenerService. GCM's servers are shut down and Play services are not on this host, so push
 * is a plain stand-in: a message reaches the app's service the way GCM delivers it, as a start Intent with action
 * com.google.android.c2dm.intent.RECEIVE whose extras are the message data ("from" is the sender). The host hands
 * messages in that way; onMessageReceived runs on the main thread, then the service stops itself. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
