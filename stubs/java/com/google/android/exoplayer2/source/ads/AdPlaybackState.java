// Stand-in for the player's ExoPlayer fork (can't be had here): where the ad groups of a content
// sit.
package com.google.android.exoplayer2.source.ads;

import java.util.Arrays;

public final class AdPlaybackState {

    public final int adGroupCount;

    /**
     * The time of each ad group in microseconds, C.TIME_END_OF_SOURCE for a post-roll.
     */
    public final long[] adGroupTimesUs;

    public AdPlaybackState(long... adGroupTimesUs) {
        this.adGroupTimesUs = Arrays.copyOf(adGroupTimesUs, adGroupTimesUs.length);
        this.adGroupCount = adGroupTimesUs.length;
    }
}
