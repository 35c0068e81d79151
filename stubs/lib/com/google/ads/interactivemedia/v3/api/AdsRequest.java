/* Stand-in for the IMA SDK's AdsRequest, plain (see ImaSdkFactory): the ad tag URL is never fetched. */
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    /**
     * Ignored here; IMA fetches this URL.
     */
    public void setAdTagUrl(String adTagUrl) {
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
    }
}
