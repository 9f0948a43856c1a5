// Stand-in for the player's ExoPlayer fork (can't be had here): loads the ads of an AdsMediaSource.
package com.google.android.exoplayer2.source.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;

import java.io.IOException;

public interface AdsLoader {

    void setSupportedContentTypes(int... contentTypes);

    /**
     * Starts loading ads; their state goes to the event listener.
     */
    void start(EventListener eventListener, AdViewProvider adViewProvider);

    void stop();

    void setPlayer(Player player);

    void release();

    /**
     * Called when an ad could not be prepared for playback.
     */
    void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception);

    interface EventListener {

        void onAdPlaybackState(AdPlaybackState adPlaybackState);
    }

    /**
     * Gives the views ads are shown in.
     */
    interface AdViewProvider {

        ViewGroup getAdViewGroup();

        View[] getAdOverlayViews();
    }
}
