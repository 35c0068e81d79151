/* Stand-in for the IMA SDK's Ad, plain (see ImaSdkFactory): the content type the code reads. */
package com.google.ads.interactivemedia.v3.api;

public class Ad {
    private final String contentType;

    Ad(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
