package com.branovex.sdk.youbora;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.logutils.Log;
import com.npaw.youbora.lib6.plugin.Options;

/**
 * Youbora analytics plugin that can be registered with the {@link PlayerSDK}.
 */
public class YouboraPlugin extends Plugin {


    private static final String TAG = "YouboraPlugin";

    private final String systemId;
    private final com.npaw.youbora.lib6.plugin.Plugin youboraPlugin;

    private boolean enabled = true;
    private boolean reportWarnings = false;
    /**
     * If set to false, flushing stored offline events to Youbora is skipped.
     */
    public static boolean ENABLE_OFFLINE_ANALYTICS = true;

    /**
     * Creates an instance of the Youbora plugin for analytics.
     *
     * @param systemId the Youbora account code
     * @param youboraPlugin an existing Youbora plugin instance, or null to create one when needed
     */
    public YouboraPlugin(String systemId, com.npaw.youbora.lib6.plugin.Plugin youboraPlugin) {
        this.systemId = systemId;
        this.youboraPlugin = youboraPlugin;
    }

    public YouboraPlugin(String systemId) {
        this.systemId = systemId;
        youboraPlugin = null;
    }

    @Override
    public void init(Context applicationContext) {
        // This runs even when setEnabled(false) was called; only ENABLE_OFFLINE_ANALYTICS stops
        // the flush.
        flushYouboraEvents(applicationContext, systemId, youboraPlugin);
    }

    /**
     * Enables reporting of warnings.
     */
    public void reportWarnings(boolean reportWarnings) {
        this.reportWarnings = reportWarnings;
    }

    /**
     * Registers the controller plugin with the {@link PlayerSDK} unless this plugin is disabled.
     */
    @Override
    protected void register() {
        if (!enabled) {
            return;
        }
        Log.i(TAG, "Youbora Plugin registered");
        // enabled and reportWarnings are read here once, so changing them later does not affect an
        // already registered controller.
        PlayerSDK.register(new com.branovex.sdk.youbora.YouboraControllerPlugin(systemId, youboraPlugin, reportWarnings));
    }

    /**
     * Allows to enable/disable the plugin without unregistering it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getId() {
        return "youbora";
    }

    public static com.branovex.analytics.AnalyticsMetaData createMetadata(boolean isLive, String contentId, Options dimension) {
        com.branovex.analytics.AnalyticsMetaData metaData = new com.branovex.analytics.AnalyticsMetaData(isLive, contentId);
        if (dimension != null) {
            metaData.extra.putAll(dimension.toBundle());
        }
        return metaData;
    }

    /**
     * The given metaData is changed in place and returned; keys from dimension overwrite equal
     * keys already in extra.
     */
    public static com.branovex.analytics.AnalyticsMetaData createMetadata(com.branovex.analytics.AnalyticsMetaData metaData, Options dimension) {
        if (dimension != null) {
            metaData.extra.putAll(dimension.toBundle());
        }
        return metaData;
    }

    /**
     * Flushes stored offline events to Youbora, creating a plugin instance if none is given.
     */
    static void flushYouboraEvents(Context context, String systemId, com.npaw.youbora.lib6.plugin.Plugin youboraPlugin) {
        // The flag is read on each call, so it must be set before init runs to stop the flush.
        if (!ENABLE_OFFLINE_ANALYTICS) {
            Log.i(TAG, "Preventing Youbora events flush, offline analytics disabled");
            return;
        }

        if (youboraPlugin == null) {
            Options options = new Options();
            options.setAccountCode(systemId);
            options.setOffline(false);
            // This instance is built only for the flush and is not stored in youboraPlugin.
            youboraPlugin = new com.npaw.youbora.lib6.plugin.Plugin(options, context);
        }
        // A supplied plugin may have been built without a context, so it is filled in before
        // events are fired.
        if (youboraPlugin.getApplicationContext() == null) {
            youboraPlugin.setApplicationContext(context);
        }

        youboraPlugin.fireOfflineEvents();
    }
}
