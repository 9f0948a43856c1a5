// Stand-in for the player's ExoPlayer fork (can't be had here): the player as ad loaders see it.
package com.google.android.exoplayer2;

public interface Player {

    /**
     * Whether playback goes on as soon as it can.
     */
    boolean getPlayWhenReady();
}
