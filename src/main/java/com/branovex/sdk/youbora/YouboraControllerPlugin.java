package com.branovex.sdk.youbora;

import com.branovex.analytics.AnalyticsSession;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerPlugin;
import com.branovex.logutils.Log;
import com.npaw.youbora.lib6.plugin.Plugin;

/**
 * The part of {@link YouboraPlugin} registered with the SDK: it attaches an analytics session to
 * each new PlayerController.
 */
public class YouboraControllerPlugin implements PlayerPlugin {

    private static final String TAG = "YouboraControllerPlugin";

    private final String systemId;
    private final Plugin youboraPlugin;
    private final boolean reportWarnings;

    /**
     * @param systemId the Youbora account code
     * @param youboraPlugin the Youbora plugin to report with, or null
     * @param reportWarnings whether warnings are reported as well as errors
     */
    public YouboraControllerPlugin(String systemId, Plugin youboraPlugin, boolean reportWarnings) {
        this.systemId = systemId;
        this.youboraPlugin = youboraPlugin;
        this.reportWarnings = reportWarnings;
    }

    @Override
    public void onPlayerControllerCreated(PlayerController controller) {
        new AnalyticsSession(controller);
        Log.i(TAG, "Youbora analytics session attached for account " + systemId);
    }
}
