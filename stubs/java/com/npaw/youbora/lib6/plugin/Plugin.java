// Stand-in for the Youbora analytics SDK (can't be had here): the Youbora plugin with its options,
// application context and app-session tracking. What it would send to Youbora goes to the log (tag
// "Youbora").
package com.npaw.youbora.lib6.plugin;

import android.content.Context;
import android.util.Log;

public class Plugin {

    static final String TAG = "Youbora";

    private final Options options;
    private final Infinity infinity;
    private Context applicationContext;

    public Plugin(Options options, Context context) {
        this.options = options != null ? options : new Options();
        this.infinity = new Infinity(this.options);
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
        Log.i(TAG, "offline events sent for account " + options.toBundle().getString("accountCode"));
    }
}
