// Stand-in for the IMA ad SDK (can't be had here): where the pod of an ad sits.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {

    /**
     * The pod's offset in the content in seconds: 0 for a pre-roll, -1 for a post-roll.
     */
    double getTimeOffset();
}
