// Stand-in for the IMA ad SDK (can't be had here): one ad of an ad response.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {

    String getAdId();

    String getTitle();

    /**
     * The duration in seconds.
     */
    double getDuration();

    /**
     * Seconds after which the ad can be skipped.
     */
    double getSkipTimeOffset();

    boolean isSkippable();

    boolean isUiDisabled();

    AdPodInfo getAdPodInfo();
}
