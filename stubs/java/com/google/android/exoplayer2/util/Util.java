// Stand-in for the player's ExoPlayer fork (can't be had here): its general helpers.
package com.google.android.exoplayer2.util;

import java.util.Objects;

public final class Util {

    private Util() {
    }

    /**
     * Whether both are null or equal.
     */
    public static boolean areEqual(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }
}
