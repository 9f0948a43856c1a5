/*
 * Keeps only the context it is given and declares no other behaviour.
 */
package com.mivanix.orbitnow.middleware;

import android.content.Context;

public class AnalyticsWebInterface {

    private final Context mContext;

    public AnalyticsWebInterface(Context context) {
        mContext = context;
    }
}
