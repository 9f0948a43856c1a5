// Stand-in for the third-party player SDK (its runtime can't be had here): what an ad loader plug-in
// offers the player.
package com.branovex.android.adverts;

import android.view.ViewGroup;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerPlugin;
import com.google.android.exoplayer2.source.MediaSource;

public interface AdLoader {

    void scheduleAd(AdRequest request);

    /**
     * The ad that is playing, or null.
     */
    Ad getCurrentAd();

    ViewGroup getAdContainer();

    AdApi getAdApi();

    void setPlayerController(PlayerController controller);

    void release();

    /**
     * Builds the media source of the content with its ads and hands it to the listener.
     */
    void createMediaSource(PlayerConfig config, PlayerPlugin plugin, Listener listener);

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPositionDiscontinuity(int reason);

    /**
     * Lets the loader move a seek target; returns the position to seek to.
     */
    long onSetPosition(long position);

    interface Listener {

        void onMediaSource(MediaSource mediaSource);

        void onError(Exception error);
    }
}
