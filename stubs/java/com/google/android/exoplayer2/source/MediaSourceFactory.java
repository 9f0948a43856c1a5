// Stand-in for the player's ExoPlayer fork (can't be had here): builds the media sources of ads.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSourceFactory {

    MediaSource createMediaSource(Uri uri);
}
