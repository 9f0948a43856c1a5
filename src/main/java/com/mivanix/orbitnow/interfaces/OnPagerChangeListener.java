/*
 * A callback interface that receives a cell's JSON object through onPagerChanged.
 */
package com.mivanix.orbitnow.interfaces;

import org.json.JSONObject;

public interface OnPagerChangeListener {
    void onPagerChanged(JSONObject cellData);
}
