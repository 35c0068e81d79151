/* Stand-in for Play services' AdvertisingIdClient: Play services are not on this host, so this plain stand-in answers
 * with one fixed placeholder advertising id. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info("00000000-0000-4000-8000-000000000001");
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
