/*
 * A callback interface that receives a JSON object through onResult.
 */
package com.mivanix.orbitnow.interfaces;

import org.json.JSONObject;

public interface OnJsonResult {
    void onResult(JSONObject jsonObject);
}
