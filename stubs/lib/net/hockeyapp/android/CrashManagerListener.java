/* Stand-in for HockeySDK 4.x's CrashManagerListener, plain (see CrashManager): overridable defaults. */
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    public boolean shouldAutoUploadCrashes() {
        return false;
    }

    public String getUserID() {
        return null;
    }

    public void onNewCrashesFound() {
    }
}
