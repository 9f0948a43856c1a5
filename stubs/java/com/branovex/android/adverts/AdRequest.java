// Stand-in for the third-party player SDK (its runtime can't be had here): a request to schedule
// an ad.
package com.branovex.android.adverts;

import android.os.Bundle;

import com.google.android.exoplayer2.C;

/**
 * An ad to load. Settings of one ad loader only go in {@link #extras}.
 */
public class AdRequest {

    public final String tagUrl;

    /**
     * The delay before the ad is played, {@link C#TIME_UNSET} for none.
     */
    public final long scheduleDelayMs;

    public final Bundle extras = new Bundle();

    public AdRequest(String tagUrl) {
        this(tagUrl, C.TIME_UNSET);
    }

    public AdRequest(String tagUrl, long scheduleDelayMs) {
        this.tagUrl = tagUrl;
        this.scheduleDelayMs = scheduleDelayMs;
    }
}
