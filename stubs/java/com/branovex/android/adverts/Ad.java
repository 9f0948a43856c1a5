// Stand-in for the third-party player SDK (its runtime can't be had here): the SDK's model of one
// ad, filled in by the ad loaders.
package com.branovex.android.adverts;

import android.net.Uri;

public class Ad {

    /**
     * 0 for a pre-roll, 1 for a mid-roll, 2 for a post-roll.
     */
    public int position;

    public long durationMs;

    /**
     * Where the ad sits in the content timeline.
     */
    public long positionMs;

    public String id;

    public String title;

    /**
     * Seconds after which the ad can be skipped.
     */
    public double skipTimeOffset;

    public int streamType;

    public int playerType;

    public Uri adTagUri;

    public Uri adAssetUri;

    public boolean isSkippable;

    public boolean isUiDisabled;
}
