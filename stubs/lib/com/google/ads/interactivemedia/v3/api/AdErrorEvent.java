/* Stand-in for the IMA SDK's AdErrorEvent, plain (see ImaSdkFactory): a type and its listener; the stand-in reports no
 * errors. */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
