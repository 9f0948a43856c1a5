package com.branovex.sdk.ima;

import com.branovex.android.adverts.AdRequest;
import com.google.android.exoplayer2.C;

/**
 * The IMA view of an {@link AdRequest}. The IMA-only settings are read from the request's extras
 * under {@link #EXTRA_DISABLE_DEFAULT_AD_UI} and {@link #EXTRA_STALL_AD_TIMEOUT_MS}.
 */
public final class ImaAdRequest {

    /**
     * Boolean extra: true leaves the IMA ad UI out. Defaults to false.
     */
    public static final String EXTRA_DISABLE_DEFAULT_AD_UI = "com.branovex.sdk.ima.DISABLE_DEFAULT_AD_UI";

    /**
     * Long extra: how long an ad may stall before it is given up, in ms. Defaults to
     * {@link C#TIME_UNSET}, the IMA default.
     */
    public static final String EXTRA_STALL_AD_TIMEOUT_MS = "com.branovex.sdk.ima.STALL_AD_TIMEOUT_MS";

    /**
     * The ad tag to load, or null when there is none.
     */
    public final String tagUrl;

    /**
     * The delay before the ad is played, {@link C#TIME_UNSET} for none.
     */
    public final long scheduleDelayMs;

    public final boolean disableDefaultAdUi;

    public final long stallAdTimeoutMs;

    public ImaAdRequest(String tagUrl, long scheduleDelayMs, boolean disableDefaultAdUi, long stallAdTimeoutMs) {
        this.tagUrl = tagUrl;
        this.scheduleDelayMs = scheduleDelayMs;
        this.disableDefaultAdUi = disableDefaultAdUi;
        this.stallAdTimeoutMs = stallAdTimeoutMs;
    }

    /**
     * Converts the SDK request. A null request gives null.
     */
    public static ImaAdRequest fromAdRequest(AdRequest request) {
        if (request == null) {
            return null;
        }
        return new ImaAdRequest(
                request.tagUrl,
                request.scheduleDelayMs,
                request.extras.getBoolean(EXTRA_DISABLE_DEFAULT_AD_UI, false),
                request.extras.getLong(EXTRA_STALL_AD_TIMEOUT_MS, C.TIME_UNSET)
        );
    }
}
