/*
 * A broadcast receiver whose most recently constructed instance is kept in a static field, so
 * checkNetwork can push the current state to that instance's listener on demand. The static
 * context, set by initialize or by the first broadcast received, is what isConnected queries;
 * without it, every check reports false.
 */
package com.mivanix.orbitnow.middleware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Watches connectivity and tells its listener whether an active, connected network exists. */
public class NetworkManager extends BroadcastReceiver {

    public interface OnNetworkChangeListener {
        void onChange(boolean connected);
    }

    private static NetworkManager sInstance;
    private static Context sContext;
    private final OnNetworkChangeListener mListener;

    public NetworkManager(OnNetworkChangeListener listener) {
        mListener = listener;
        // Each new instance replaces the previous one as the target of checkNetwork.
        sInstance = this;
    }

    public static void initialize(Context context) {
        // The application context is kept, so this static field does not hold on to an activity.
        sContext = context.getApplicationContext();
    }

    public static boolean isConnected() {
        if (sContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void checkNetwork() {
        if (sInstance != null && sInstance.mListener != null) {
            sInstance.mListener.onChange(isConnected());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sContext == null) {
            // Lets the receiver work even when initialize was never called.
            initialize(context);
        }
        if (mListener != null) {
            mListener.onChange(isConnected());
        }
    }
}
