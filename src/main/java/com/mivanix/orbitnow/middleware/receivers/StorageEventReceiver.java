/*
 * Reacts to a media-mounted broadcast by scanning each storage volume that StorageManager lists.
 * For each volume whose description contains HDD_LABEL, it dispatches an ETI_HDD event through
 * Utility.instance. Broadcasts with any other action are ignored. Any exception during the scan is
 * logged instead of thrown.
 */
package com.mivanix.orbitnow.middleware.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.mivanix.orbitnow.middleware.Utility;

import java.util.List;

public class StorageEventReceiver extends BroadcastReceiver {

    public final static String HDD_LABEL = "ETI_HDD";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            String action = intent.getAction();
            Log.d("StorageEventReceiver", "action == " + action);
            // Checking action for null first means an intent without an action is skipped.
            if (action != null && action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                StorageManager sm = context.getSystemService(StorageManager.class);

                List<StorageVolume> volumes = sm.getStorageVolumes();

                for (int i = 0; i < volumes.size(); i++) {
                    StorageVolume sv = volumes.get(i);
                    Log.e("StorageEventReceiver", "Volume List " + i + ", " + sv);
                    // This is a substring test, so extra text around the label still matches. Two
                    // matching volumes dispatch the event twice.
                    if (sv.getDescription(context).contains(HDD_LABEL)) {
                        Log.i("StorageEventReceiver", "ETI_HDD Mounted... Restart here");
                        // Utility.instance may not be set yet when the broadcast arrives, and then
                        // no event is sent.
                        if (Utility.instance != null) {
                            Utility.instance.dispatchEventName("ETI_HDD");
                        }
                    }
                }

            }
        } catch (Exception ex) {
            Log.d("StorageEventReceiver", ex.toString());
        }
    }
}
