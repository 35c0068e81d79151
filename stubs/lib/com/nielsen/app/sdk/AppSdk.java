/* Stand-in for the Nielsen App SDK, which is not published on Maven: a plain stand-in that accepts the measurement
 * calls (nothing leaves the machine) and keeps the user's opt-out choice. The opt-out page is a blank page. */
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

public class AppSdk {
    private boolean optOut;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
    }

    public boolean isValid() {
        return true;
    }

    public boolean getOptOutStatus() {
        return optOut;
    }

    public void loadMetadata(JSONObject metadata) {
    }

    public void play(JSONObject channelInfo) {
    }

    public void setPlayheadPosition(long position) {
    }

    public void stop() {
    }

    public void end() {
    }

    public String userOptOutURLString() {
        return "about:blank";
    }

    /** The opt-out page's answer: "nielsenappsdk://1" opts out, "nielsenappsdk://0" opts back in. */
    public boolean userOptOut(String optOutResult) {
        if (optOutResult == null) return false;
        optOut = optOutResult.endsWith("1");
        return true;
    }
}
