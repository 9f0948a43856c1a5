/*
 * Forwards the system screen-on and screen-off broadcasts as named events through the shared
 * Utility instance. Any other action, a null action, or a missing Utility instance is ignored
 * after the action is logged.
 */
package com.mivanix.orbitnow.middleware.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivanix.orbitnow.middleware.Utility;

/** Tells the page when the screen goes on or off, with the action's name (SCREEN_ON / SCREEN_OFF). */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("ScreenReceiver", "action == " + action);
        // Broadcasts that arrive before Utility.instance exists are dropped, not queued.
        if (action == null || Utility.instance == null) {
            return;
        }
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            Utility.instance.dispatchEventName("SCREEN_ON");
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Utility.instance.dispatchEventName("SCREEN_OFF");
        }
    }
}
