/*
 * A callback interface that receives a JSON array through onResult.
 */
package com.mivanix.orbitnow.interfaces;

import org.json.JSONArray;

public interface OnArrayResult {
    void onResult(JSONArray array);
}
