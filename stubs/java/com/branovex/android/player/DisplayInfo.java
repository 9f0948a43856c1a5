// Stand-in for the third-party player SDK (its runtime can't be had here): what the player tells
// of the display it renders to; the app only receives it in PlayerListener.onDisplayChanged.
package com.branovex.android.player;

/**
 * Passed to {@link PlayerListener#onDisplayChanged(DisplayInfo, boolean)}.
 */
public class DisplayInfo {
}
