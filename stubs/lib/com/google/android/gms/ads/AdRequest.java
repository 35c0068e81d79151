/* Stand-in for Google Mobile Ads' AdRequest (pre-v20 API), part of the plain ads stand-in (see AdView): the request is
 * built as the code builds it and sent nowhere. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /**
     * Keeps nothing it is given, unlike the SDK's builder.
     */
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
