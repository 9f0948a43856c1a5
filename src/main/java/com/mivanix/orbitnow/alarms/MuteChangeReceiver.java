/*
 * Turns the platform's stream-mute-changed broadcast into a "VOLUME_MUTE_CHANGE" event whose
 * "muted" value is the string "true" or "false", forwarded through the shared Utility instance.
 */
package com.mivanix.orbitnow.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivanix.orbitnow.middleware.Utility;

public class MuteChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MuteChangeReceiver", "MuteChangeReceiver: onReceive");
        boolean volumeMuted = false;

        if (intent.getAction().equals("android.media.STREAM_MUTE_CHANGED_ACTION")) {
            // The stream type is only logged; it reads -1 when the extra is absent.
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            volumeMuted = intent.getBooleanExtra("android.media.EXTRA_STREAM_VOLUME_MUTED", false);
            Log.e("MuteChangeReceiver", "MuteChangeReceiver: onReceive streamType = " + streamType + ", volumeMuted=" + volumeMuted);
            // While no Utility instance exists, the mute change is logged but no event is
            // dispatched.
            if (Utility.instance != null) {
                Utility.instance.dispatchEventName("VOLUME_MUTE_CHANGE", "muted", String.valueOf(volumeMuted));
            }

        }

    }

}
