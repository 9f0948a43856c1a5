// Stand-in for the Youbora analytics SDK (can't be had here): the Youbora plugin with its options,
// application context and app-session tracking.
package com.npaw.youbora.lib6.plugin;

import android.content.Context;

public class Plugin {

    private final Options options;
    private final Infinity infinity = new Infinity();
    private Context applicationContext;
    private long lastOfflineFlushTimeMs;

    public Plugin(Options options, Context context) {
        this.options = options != null ? options : new Options();
        this.applicationContext = context;
    }

    public Options getOptions() {
        return options;
    }

    public Infinity getInfinity() {
        return infinity;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Sends the events stored while offline. It needs the application context.
     */
    public void fireOfflineEvents() {
        if (applicationContext == null) {
            throw new IllegalStateException("Offline events need the application context");
        }
        lastOfflineFlushTimeMs = System.currentTimeMillis();
    }
}
