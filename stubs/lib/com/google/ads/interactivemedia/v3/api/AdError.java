/* Stand-in for the IMA SDK's AdError, plain (see ImaSdkFactory): an exception with a message. */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
