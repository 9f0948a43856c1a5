/*
 * Callbacks for a loading service: loading starts, loading finishes, and data updates with or
 * without JSON.
 */
package com.mivanix.orbitnow.interfaces;

import org.json.JSONObject;

public interface ServiceDelegate {
    void serviceWillStartLoading();

    void serviceDidFinishLoading();

    void serviceDataUpdate();

    void serviceDataUpdate(JSONObject jsonObject);
}
