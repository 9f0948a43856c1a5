// Stand-in for the player's ExoPlayer fork (can't be had here): a source of media the player can
// play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /**
     * The address of the media, or null when there is none.
     */
    Uri getUri();
}
