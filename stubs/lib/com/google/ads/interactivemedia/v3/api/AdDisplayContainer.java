/* Stand-in for the IMA SDK's AdDisplayContainer, plain (see ImaSdkFactory): nothing is drawn in the container. */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
    /**
     * Ignored here; IMA renders ads into this container.
     */
    public void setAdContainer(ViewGroup container) {
    }
}
