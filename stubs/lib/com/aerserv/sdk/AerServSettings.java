/* Stand-in for AerServ's AerServSettings, plain (see AerServSdk). */
package com.aerserv.sdk;

public final class AerServSettings {
    static boolean initDone;

    private AerServSettings() {
    }

    public static boolean isInitDone() {
        return initDone;
    }
}
