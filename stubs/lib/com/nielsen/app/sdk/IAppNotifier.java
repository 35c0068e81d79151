/* Stand-in for the Nielsen App SDK's IAppNotifier, plain (see AppSdk): never called by the stand-in. */
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
