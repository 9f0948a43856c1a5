// Stand-in for the third-party player SDK (its runtime can't be had here): the DRM system to use.
package com.branovex.android.drm;

public enum Drm {
    /**
     * Lets the SDK pick the best DRM system the device supports.
     */
    BestAvailable
}
