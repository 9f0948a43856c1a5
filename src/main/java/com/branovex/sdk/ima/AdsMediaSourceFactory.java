package com.branovex.sdk.ima;

import android.net.Uri;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;

/**
 * Builds the media sources of the ads through the controller, the same way it builds the
 * content's.
 */
final class AdsMediaSourceFactory implements MediaSourceFactory {

    private final PlayerController playerController;

    AdsMediaSourceFactory(PlayerController playerController) {
        this.playerController = playerController;
    }

    @Override
    public MediaSource createMediaSource(Uri uri) {
        PlayerConfig config = new PlayerConfig();
        config.url = uri.toString();
        return playerController.createContentMediaSource(config, null);
    }
}
