// Stand-in for the third-party player SDK (its runtime can't be had here): the base class of the
// plugins registered with PlayerSDK.
package com.branovex.android;

import android.content.Context;

/**
 * A plugin of the player SDK. {@link PlayerSDK} calls {@link #register()} once the SDK is
 * initialised.
 */
public abstract class Plugin {

    /**
     * Prepares the plugin with the application context. Nothing to prepare by default.
     */
    public void init(Context applicationContext) {
    }

    /**
     * Called by {@link PlayerSDK} when the plugin becomes active. Nothing to do by default.
     */
    protected void register() {
    }

    /**
     * The unique id of this plugin.
     */
    public abstract String getId();
}
