// Stand-in for the third-party player SDK (its runtime can't be had here): a plugin that is
// handed each PlayerController created.
package com.branovex.android.player;

/**
 * Registered with {@link com.branovex.android.PlayerSDK#register(PlayerPlugin)}.
 */
public interface PlayerPlugin {

    /**
     * Called once for each new controller, so the plugin can attach to it.
     */
    void onPlayerControllerCreated(PlayerController controller);
}
