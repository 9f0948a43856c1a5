/*
 * Creates and starts a URLLoader for a URL, serializing JSONObject params to a string and
 * defaulting fromBackend to false and the request type to REGULAR. A null URL never creates a
 * loader: the delegate gets onResult(null) and the caller gets null.
 */
package com.ixnenex.network;

import org.json.JSONObject;

public class LoaderCenter {

    public static URLLoader performRequest(String url, JSONObject params, URLLoader.OnStringResult delegate) {
        return performRequest(url, params, false, delegate);
    }

    public static URLLoader performRequest(String url, JSONObject params, boolean fromBackend, URLLoader.OnStringResult delegate) {
        // Null params pass on as a null string, not as "null".
        return performRequestString(url, params != null ? params.toString() : null, fromBackend, delegate);
    }

    public static URLLoader performRequestString(String url, String params, boolean fromBackend, URLLoader.OnStringResult delegate) {
        return performRequestString(url, params, fromBackend, delegate, URLLoader.RequestType.REGULAR);
    }

    public static URLLoader performRequestString(String url, String params, boolean fromBackend, URLLoader.OnStringResult delegate, URLLoader.RequestType requestType) {
        // The delegate, if present, is answered synchronously here, before this method returns.
        if (url == null) {
            if (delegate != null) {
                delegate.onResult(null);
            }
            return null;
        }
        URLLoader loader = new URLLoader();
        loader.load(url, params, fromBackend, delegate, requestType);
        return loader;
    }

}
