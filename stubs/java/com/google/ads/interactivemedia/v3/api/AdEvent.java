// Stand-in for the IMA ad SDK (can't be had here): an event of an ad, sent by an AdsManager.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    public enum AdEventType {
        STARTED,
        COMPLETED,
        SKIPPED,
        CLICKED
    }

    public interface AdEventListener {

        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType type;
    private final Ad ad;

    public AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    /**
     * The ad the event is about, or null.
     */
    public Ad getAd() {
        return ad;
    }
}
