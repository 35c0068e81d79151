/* Stand-in for MoPub's SdkInitializationListener, plain (see MoPub): one method, as the code passes a lambda. */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
