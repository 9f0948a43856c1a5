/*
 * Sends a request to a path on the current backend and passes the reply, parsed by JSONHelper, to
 * the caller's callback. The returned loader is the caller's handle on that request.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.ixnenex.network.LoaderCenter;
import com.ixnenex.network.URLLoader;

import org.json.JSONObject;

public class BackendManager {

    public URLLoader loadRequest(final String path, final JSONObject params, final OnJsonResult callback){
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath(path), params, new URLLoader.OnStringResult(){
            @Override
            public void onResult(String result){

                JSONObject json = JSONHelper.parse(result);

                // With a null callback the request still runs and its reply is discarded.
                if(callback != null){
                    callback.onResult(json);
                }
            }

        });
    }
}
