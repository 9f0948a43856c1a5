// Stand-in for the third-party player SDK (its runtime can't be had here): time conversions.
package com.branovex.utils;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Seconds to milliseconds, rounded.
     */
    public static long s2ms(double seconds) {
        return Math.round(seconds * 1000);
    }
}
