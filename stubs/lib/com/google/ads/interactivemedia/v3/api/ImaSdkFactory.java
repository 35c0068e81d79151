/* Stand-in for the IMA SDK's ImaSdkFactory. The IMA SDK fetches VAST ads from the network, which is not reachable here,
 * so the IMA classes are a plain stand-in that runs an ad's events through to content resuming (see AdsManager). */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Context and settings are ignored, unlike in IMA's own loader.
     */
    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new AdsLoader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
