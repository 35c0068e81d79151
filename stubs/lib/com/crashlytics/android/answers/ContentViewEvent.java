/* Stand-in for Fabric Answers' ContentViewEvent, plain (see Answers). */
package com.crashlytics.android.answers;

public class ContentViewEvent {
    public ContentViewEvent putContentName(String contentName) {
        return this;
    }
}
