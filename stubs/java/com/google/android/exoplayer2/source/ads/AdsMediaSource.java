// Stand-in for the player's ExoPlayer fork (can't be had here): a content media source with ads
// from an AdsLoader.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;

public final class AdsMediaSource implements MediaSource {

    /**
     * The state published while no ads are known: no ad groups.
     */
    public static final AdPlaybackState DUMMY_STATE = new AdPlaybackState();

    private final MediaSource contentMediaSource;
    private final MediaSourceFactory adMediaSourceFactory;
    private final AdsLoader adsLoader;
    private final AdsLoader.AdViewProvider adViewProvider;
    private boolean mayInsertAsyncAds;

    public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory,
                          AdsLoader adsLoader, AdsLoader.AdViewProvider adViewProvider) {
        this.contentMediaSource = contentMediaSource;
        this.adMediaSourceFactory = adMediaSourceFactory;
        this.adsLoader = adsLoader;
        this.adViewProvider = adViewProvider;
    }

    /**
     * Whether ads scheduled after the source was built may join it.
     */
    public void setMayInsertAsyncAds(boolean mayInsertAsyncAds) {
        this.mayInsertAsyncAds = mayInsertAsyncAds;
    }

    /**
     * The address of the content.
     */
    @Override
    public Uri getUri() {
        return contentMediaSource.getUri();
    }
}
