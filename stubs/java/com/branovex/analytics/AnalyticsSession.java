// Stand-in for the third-party player SDK (its runtime can't be had here): an analytics session
// attached to one PlayerController.
package com.branovex.analytics;

import com.branovex.android.player.PlayerController;

/**
 * Attaches itself to the controller given to the constructor until
 * {@link #detachFromController()}.
 */
public class AnalyticsSession {

    private PlayerController controller;

    public AnalyticsSession(PlayerController controller) {
        this.controller = controller;
        controller.setAnalyticsSession(this);
    }

    /**
     * The metadata of the content of the attached controller, or null.
     */
    public AnalyticsMetaData getMetaData() {
        return controller != null ? controller.getAnalyticsMetaData() : null;
    }

    /**
     * Detaches from the controller. Calling it again does nothing.
     */
    public void detachFromController() {
        if (controller == null) {
            return;
        }
        if (controller.getAnalyticsSession() == this) {
            controller.setAnalyticsSession(null);
        }
        controller = null;
    }
}
