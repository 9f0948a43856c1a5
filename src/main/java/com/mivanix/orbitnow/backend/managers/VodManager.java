/*
 * Asks the backend's video-on-demand endpoint for the home list and passes the parsed JSON
 * response to the caller's callback.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.ixnenex.network.LoaderCenter;
import com.ixnenex.network.URLLoader;

import org.json.JSONObject;

public class VodManager {

    public URLLoader queryHomeVodList(JSONObject parameters, final OnJsonResult onJsonResult) {
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/videoOnDemand"), parameters, response -> {
            // The request is sent even when the callback is null, and the response is then dropped
            // without being parsed.
            if (onJsonResult != null) {
                onJsonResult.onResult(JSONHelper.parse(response));
            }
        });
    }

}
