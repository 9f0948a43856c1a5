/*
 * Receives alarm broadcasts and maps the intent action onto the shared recorder: "StartRecording"
 * records the intent's "url" extra, "StopRecording" stops the recording, and any other action
 * falls through the switch unhandled.
 */
package com.mivanix.orbitnow.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivanix.orbitnow.middleware.Recorder;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver","Alarm Received Enter");


        // Intents without an action carry no command, so they are dropped before reading extras.
        if (intent == null || intent.getAction() == null){
            return;
        }

        String action = intent.getAction().toString();
        String url = intent.getStringExtra("url");

        Log.d("AlarmReceiver","Got Alarm Action: "+action);


        switch (action){
            case "StartRecording":
                Recorder.sharedInstance().startRecording(url);
                break;
            case "StopRecording":
                Recorder.sharedInstance().stopRecording();
                break;
        }
    }

}
