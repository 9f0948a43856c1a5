// Stand-in for the third-party player SDK (its runtime can't be had here): what analytics report
// about the content.
package com.branovex.analytics;

import android.os.Bundle;

public class AnalyticsMetaData {

    public final boolean isLive;

    public final String contentId;

    /**
     * Extra values for the analytics backend.
     */
    public final Bundle extra = new Bundle();

    public String viewerId;

    public AnalyticsMetaData(boolean isLive, String contentId) {
        this.isLive = isLive;
        this.contentId = contentId;
    }
}
