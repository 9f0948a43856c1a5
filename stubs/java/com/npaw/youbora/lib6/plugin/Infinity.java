// Stand-in for the Youbora analytics SDK (can't be had here): the app-session (navigation)
// tracking of a Youbora plugin. What it would send to Youbora goes to the log (tag "Youbora").
package com.npaw.youbora.lib6.plugin;

import android.util.Log;

/**
 * One app session at a time: {@link #begin(String)} starts it on a screen, {@link #end()} ends it.
 */
public class Infinity {

    private final Options options;
    private String screenName;

    Infinity(Options options) {
        this.options = options;
    }

    /**
     * Starts a session on the given screen, for the options' username; while one is running, only
     * the screen changes.
     */
    public void begin(String screenName) {
        Log.i(Plugin.TAG, (this.screenName == null ? "session begins on " : "session moves to ") + screenName
                + " for " + options.toBundle().getString("username"));
        this.screenName = screenName;
    }

    /**
     * Ends the running session. Does nothing when none runs.
     */
    public void end() {
        if (screenName != null) {
            Log.i(Plugin.TAG, "session on " + screenName + " ends");
        }
        this.screenName = null;
    }
}
