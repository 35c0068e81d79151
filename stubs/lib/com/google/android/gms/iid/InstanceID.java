/* Stand-in for Instance ID's InstanceID. GCM's servers are shut down and Play services are not on this host, so it is a
 * plain stand-in: getToken answers with one fixed placeholder token, which the app registers with its backend. */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return "standin-gcm-token";
    }
}
