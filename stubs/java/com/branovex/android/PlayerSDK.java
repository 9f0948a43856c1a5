// Stand-in for the third-party player SDK (its runtime can't be had here): the SDK entry point
// that keeps the application context and the registered plugins.
package com.branovex.android;

import android.content.Context;

import com.branovex.android.player.PlayerPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry point of the player SDK. Plugins registered before {@link #init(Context)} are registered
 * (see {@link Plugin#register()}) when init runs; plugins registered afterwards right away.
 */
public final class PlayerSDK {

    /**
     * The SDK version, the same one the SDK reports in its User-Agent.
     */
    private static final String VERSION = "4.2.75";

    private static final List<Plugin> PLUGINS = new ArrayList<>();

    private static final List<PlayerPlugin> PLAYER_PLUGINS = new ArrayList<>();

    private static Context context;

    private static boolean initialized;

    private PlayerSDK() {
    }

    /**
     * Initialises the SDK with the application context and registers the plugins added so far.
     * Later calls only replace the context.
     */
    public static synchronized void init(Context applicationContext) {
        if (applicationContext == null) {
            throw new NullPointerException("NULL context is not permitted");
        }
        context = applicationContext;
        if (initialized) {
            return;
        }
        initialized = true;
        for (Plugin plugin : new ArrayList<>(PLUGINS)) {
            plugin.register();
        }
    }

    /**
     * Adds a plugin. The same instance is only added once.
     */
    public static synchronized void register(Plugin plugin) {
        if (plugin == null) {
            throw new NullPointerException("NULL plugin can not be registered");
        }
        if (PLUGINS.contains(plugin)) {
            return;
        }
        PLUGINS.add(plugin);
        if (initialized) {
            plugin.register();
        }
    }

    /**
     * Adds a plugin that each new PlayerController is handed to. The same instance is only added
     * once.
     */
    public static synchronized void register(PlayerPlugin playerPlugin) {
        if (playerPlugin == null) {
            throw new NullPointerException("NULL player plugin can not be registered");
        }
        if (!PLAYER_PLUGINS.contains(playerPlugin)) {
            PLAYER_PLUGINS.add(playerPlugin);
        }
    }

    /**
     * The player plugins registered so far, in registration order.
     */
    public static synchronized List<PlayerPlugin> getPlayerPlugins() {
        return Collections.unmodifiableList(new ArrayList<>(PLAYER_PLUGINS));
    }

    /**
     * The context given to {@link #init(Context)}, or null before it.
     */
    public static synchronized Context getContext() {
        return context;
    }

    public static String getVersion() {
        return VERSION;
    }
}
