/* Stand-in for the IMA SDK's AdEvent, plain (see ImaSdkFactory): the event types the code switches on (an enum). */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    private final AdEventType type;
    private final Ad ad;

    AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    public enum AdEventType {
        LOADED, CONTENT_RESUME_REQUESTED, COMPLETED, CLICKED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
