// Stand-in for the player's ExoPlayer fork (can't be had here): a content media source with ads
// from an AdsLoader, which starts when the player prepares the source.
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
    private AdPlaybackState adPlaybackState;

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
     * Prepares the source for the player: its ads loader starts, and the state it publishes is
     * kept.
     */
    public void prepareSource() {
        adsLoader.start(state -> adPlaybackState = state, adViewProvider);
    }

    /**
     * Releases the source: its ads loader stops.
     */
    public void releaseSource() {
        adsLoader.stop();
    }

    /**
     * Where the ad groups sit, as last published by the ads loader; null before.
     */
    public AdPlaybackState getAdPlaybackState() {
        return adPlaybackState;
    }

    /**
     * The address of the content.
     */
    @Override
    public Uri getUri() {
        return contentMediaSource.getUri();
    }
}
