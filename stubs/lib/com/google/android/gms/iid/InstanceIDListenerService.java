/* Stand-in for Instance ID's InstanceIDListenerService, plain (see InstanceID): the token never changes here, so
 * onTokenRefresh is called only if something calls it. */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
