// Stand-in for the Youbora analytics SDK (can't be had here): the app-session (navigation)
// tracking of a Youbora plugin.
package com.npaw.youbora.lib6.plugin;

/**
 * One app session at a time: {@link #begin(String)} starts it on a screen, {@link #end()} ends it.
 */
public class Infinity {

    private String screenName;

    /**
     * Starts a session on the given screen; while one is running, only the screen changes.
     */
    public void begin(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Ends the running session. Does nothing when none runs.
     */
    public void end() {
        this.screenName = null;
    }
}
