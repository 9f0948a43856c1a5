/*
 * Playback callbacks; inside AbstractPlayer the nested PlayerDelegate shadows this interface.
 */
package com.mivanix.player;

public interface PlayerDelegate {
    void onProgress(long currentPosition, long duration);

    void onBuffering();

    void onPlay();

    void onPause();

    void onStop();

    void onError();
}
