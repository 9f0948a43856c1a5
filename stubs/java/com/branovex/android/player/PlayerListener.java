// Stand-in for the third-party player SDK (its runtime can't be had here): the callbacks a
// PlayerController gives its listeners.
package com.branovex.android.player;

import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.VideoTrackQuality;

import java.util.List;

/**
 * Listener added with {@link PlayerController#addPlayerListener(PlayerListener)}.
 */
public interface PlayerListener {

    void onFatalErrorOccurred(BranovexPlayerException e);

    void onError(BranovexPlayerException e);

    void onStateChanged(PlayerController.State state);

    void onPlayerModelChanged();

    void onSeekCompleted();

    void onSeekTo(long position);

    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

    void onSeekRangeChanged(long from, long to);

    void onPlaybackPositionChanged(long position);

    void onDisplayChanged(DisplayInfo displayInfo, boolean live);

    void onVideoKeyStatusChanged(List<VideoTrackQuality> videoQualities);

    void onDurationChanged(long duration);

    void onSpeedChanged(float playbackSpeed);

    void onFullyBuffered();
}
