// Stand-in for the player's ExoPlayer fork (can't be had here): the shared constants used by the
// player code.
package com.google.android.exoplayer2;

public final class C {

    /**
     * A time or duration that is not set or not known.
     */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /**
     * The end of the source, as an ad group time.
     */
    public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;

    public static final long MICROS_PER_SECOND = 1000000L;

    private C() {
    }
}
