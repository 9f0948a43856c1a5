/*
 * Recorder exposes PVR controls to a WebView page through @JavascriptInterface methods and runs
 * recordings through a TvRecordingClient. It links PVR ids to recorded-program URIs in
 * LocalStorage under "PVR_"+id keys, and queries TvContract.RecordedPrograms to list, link and
 * delete recordings. init stores the Context that the provider queries and broadcasts use, and it
 * deletes recorded programs that no PVR key points to. startRecordingTimer creates
 * mTvRecordingClient and starts a one-second main-looper loop in which processRecordings starts
 * and stops entries from the array given to setRecordings. startRecording posts a tune;
 * ETRecordingCallback then starts the recording, links its URI to mCurrentPVRId and clears
 * recordingInProgress and pendingCallbackFlag, the state that gates the next start.
 */
package com.mivanix.orbitnow.middleware;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvRecordingClient;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mivanix.orbitnow.alarms.AlarmReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recorder {

    private final String fileName = "scheduled.json";

    public TvView tvView = null;
    /**
     * Holds the string passed to startRecording, not the mapped content URI; onTuned copies it
     * into recordingInProgress.
     */
    public String lastTunedUrl = null;
    /**
     * Non-null from onTuned until a stop, error, disconnect or failed connection; while set,
     * startRecording returns -2.
     */
    private String recordingInProgress;
    /**
     * Id of the schedule entry being recorded; processRecordings matches it ignoring case to stop
     * that entry, and onRecordingStopped stores the recorded URI under it.
     */
    private String mCurrentPVRId = null;
    private final JSONArray scheduledRecordings = new JSONArray();
    /**
     * Stays null until setRecordings parses an array; processRecordings does nothing while it is
     * null.
     */
    private JSONArray mRecordings = null;
    /**
     * True from the moment a tune is posted until ETRecordingCallback answers; while true,
     * startRecording returns -1.
     */
    private boolean pendingCallbackFlag = false;
    private Timer mPVRTimer;
    /**
     * Created in startRecordingTimer and null before that call, so every method that drives
     * recording depends on the timer having been started.
     */
    public TvRecordingClient mTvRecordingClient;

    private Context context;

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    /**
     * Bound to the main looper, so the one-second loop and processRecordings always run on the
     * main thread.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper());
    Handler playbackUrlHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of ticks to wait before processRecordings may try another start; only 0 allows one.
     */
    int statusPendingCounter = 0;

    /**
     * Copies every LocalStorage entry into one JSON object; each value is cast to String, so a
     * non-String value throws here.
     */
    @JavascriptInterface
    public String listAll() {

        Map<String,?> keys = LocalStorage.getKeys();

        JSONObject jo = new JSONObject();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            String key = entry.getKey();
            String value = (String) entry.getValue();
            try {
                jo.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo.toString();
    }

    /**
     * Key is "PVR_" plus the id, e.g. "42" gives "PVR_42"; a null id gives the key "PVR_null" by
     * string concatenation.
     */
    @JavascriptInterface
    public String getLocalRecordUrl(String pvrId){
        return LocalStorage.getString("PVR_" + pvrId);
    }

    /**
     * Uses the same key scheme as getLocalRecordUrl and always returns null.
     */
    @JavascriptInterface
    public String setLocalRecordUrl(String pvrId, String url){
         LocalStorage.setString("PVR_" + pvrId, url);
        return null;
    }

    /**
     * Only the state MEDIA_MOUNTED reports "mounted" with status "0"; every other state, including
     * a read-only mount, reports "unmounted" with status "1".
     */
    @JavascriptInterface
    public String isPVR(){
        String pvrPath = Environment.getExternalStorageDirectory().getPath();
        String volumeState = Environment.getExternalStorageState();

        JSONObject jo = new JSONObject();
        if (!volumeState.equals(Environment.MEDIA_MOUNTED)) {
            String message = String.format("external storage %s not mounted, state:%s",
                    pvrPath, volumeState);

            Log.d(TAG, message);

            try {
                jo.put("hdd", "unmounted");
                jo.put("status", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jo.put("hdd", "mounted");
                jo.put("status", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo.toString();
    }

    /**
     * Returns the channel string of the running recording, or null when none is active.
     */
    @JavascriptInterface
    public String getOnGoingRecord(){
        return recordingInProgress;
    }

    /**
     * Passing null marks that no entry is being recorded, which processRecordings relies on after
     * a stop.
     */
    @JavascriptInterface
    public void setCurrentRecordingPVRId(String pvrId){
        Log.d(TAG, "setCurrentRecordingPVRId: "  + pvrId );
        mCurrentPVRId = pvrId;
    }

    @JavascriptInterface
    public  String getCurrentRecordingPVRId(){
        return  mCurrentPVRId;
    }

    /**
     * Sends pvrId and status as a RECORDING_STATUS event; when Utility.instance is null the event
     * is dropped.
     */
    public void onStatus(String pvrId, String status){

        JSONObject jo = new JSONObject();
        try {
            jo.put("pvrId", pvrId);
            jo.put("status", status);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Utility.instance != null)
            Utility.instance.dispatchEventName("RECORDING_STATUS", jo);
    }


    private static final String TAG = "Recorder";
    private static Recorder _sharedInstance = null;

    /**
     * Creates the instance lazily on first use; init must still be called on it, since context
     * starts out null.
     */
    public static Recorder sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new Recorder();
        }
        return _sharedInstance;
    }

    /**
     * The field is assigned only when parsing succeeds, so invalid JSON leaves the previous array
     * in place.
     */
    @JavascriptInterface
    public void setRecordings(String recordingsStr) {
        try {
            mRecordings = new JSONArray(recordingsStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -2 for unparsable JSON, -1 when the channel URL has no content URI, and 0 otherwise,
     * even when no context is set and nothing is broadcast.
     */
    @JavascriptInterface
    public int scheduleRecord(String recordParams) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(recordParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo == null)
            return -2;

        String pvrId = jo.optString("pvrId");
        String pvrName = jo.optString("pvrName");
        String name = jo.optString("name");
        String channelId = jo.optString("channelId");

        Log.d(TAG, "pvrId: " + pvrId);

        String channelUrl = jo.optString("channelUrl");
        // Input dates are epoch seconds, converted here to milliseconds; a missing field reads as
        // 0.
        long startDate = 1000 * jo.optLong("startDate");
        long endDate = 1000 * jo.optLong("endDate");

        // Every extra is a string; the times are millisecond offsets from now rather than absolute
        // dates.
        Intent i = new Intent("com.technicolor.android.schedule.recording");
        i.putExtra("pvr_id", pvrId);

        Uri contentURL = TVPlayer.getContentURL(channelUrl);
        if(contentURL == null)
            return -1;

        Log.d(TAG, "scheduleRecord: " + contentURL);
        i.putExtra("content_uri", contentURL.toString());

        Date now = new Date();

        // Example: startDate 1,000,000 ms with now at 999,000 ms gives 1000; a start already past
        // is clamped to 0, so the delay is never negative.
        long startTime = (startDate - now.getTime());
        startTime = (startTime < 0)? 0 : startTime;
        i.putExtra("startTime", String.valueOf(startTime));
        // The end offset is not clamped, so an end date already past yields a negative offset.
        i.putExtra("endTime", String.valueOf(endDate - now.getTime()));
        i.putExtra("action", "ADD_RECORD");

        Log.d(TAG, "startTime: " + i.getStringExtra("startTime"));
        Log.d(TAG, "endTime: " + i.getStringExtra("endTime"));

        // A broadcast goes out only after init has set context.
        if(context !=null)
            context.sendBroadcast(i);

        return 0;
    }

    /**
     * Sends the same action string as scheduleRecord, with only the PVR id and DELETE_RECORD.
     */
    @JavascriptInterface
    public void deleteRecord(String pvrId){

        Intent i = new Intent("com.technicolor.android.schedule.recording");
        i.putExtra("pvr_id", pvrId);
        Log.d(TAG, "deleteRecord: " + pvrId);
        i.putExtra("action", "DELETE_RECORD");
        if(context !=null)
            context.sendBroadcast(i);
    }

    /**
     * Returns -1 when the channel URL maps to no content URI; otherwise broadcasts STOP_RECORD and
     * returns 0.
     */
    @JavascriptInterface
    public int stopRecord(String pvrId, String channelUrl){

        Intent i = new Intent("com.technicolor.android.schedule.recording");
        i.putExtra("pvr_id", pvrId);

        Uri contentURL = TVPlayer.getContentURL(channelUrl);
        if(contentURL == null)
            return -1;

        Log.d(TAG, "stopRecord: " + contentURL);
        i.putExtra("content_uri", contentURL.toString());
        i.putExtra("action", "STOP_RECORD");
        if(context !=null)
            context.sendBroadcast(i);

        return 0;
    }

    @JavascriptInterface
    public String deleteScheduledRecording(String callBackName) {
        return "{}";
    }

    @JavascriptInterface
    public void deleteScheduledRecordings() {
    }

    // Called every second: stops a recording whose end date has passed and
    // starts scheduled recordings that are currently airing.
    private void processRecordings() {
        Log.d(TAG, "processRecordings ENTER");
        if (mRecordings != null) {

            // The counter counts down by one per tick, and only while mRecordings is set.
            if (statusPendingCounter > 0)
                statusPendingCounter--;

            Date now = new Date();
            // Entry dates in mRecordings are compared in epoch seconds, unlike scheduleRecord
            // which multiplies them by 1000.
            long nowInSecs = now.getTime()/1000;

            String currentPvrId = getCurrentRecordingPVRId();

            for (int i = 0; i < mRecordings.length(); i++) {
                JSONObject jo = null;
                try {
                    jo = mRecordings.getJSONObject(i);
                    String status = jo.optString("status");
                    String pvrId = jo.optString("pvrId");
                    String pvrName = jo.optString("pvrName");
                    String name = jo.optString("name");
                    String channelId = jo.optString("channelId");

                    // A stored URL means a recording is already linked to this id, which blocks
                    // any new start for it.
                    String playbackUrl = getLocalRecordUrl(pvrId);

                    // Entries of type 2 are skipped before both checks, so this loop neither
                    // starts nor stops them.
                    int type = jo.optInt("type");
                    if (type == 2)
                        continue;

                    Log.d(TAG, "status: " + status + " pvrId: " + pvrId + " playbackUrl: " + playbackUrl);
                    // An entry starts only when startDate < now < endDate strictly, its status is
                    // "-1", "1" or "SCHEDULED" ignoring case, and no URL is stored for its id; at
                    // the exact start second it waits one more tick.
                    String channelUrl = jo.optString("channelUrl");
                    long startDate = jo.optLong("startDate");
                    long endDate = jo.optLong("endDate");

                    Log.d(TAG, "pvrName: " + pvrName + " channelId: " + channelId + " currentPvrId: " + currentPvrId);
                    Log.d(TAG, "endDate: " + endDate + " now: " + nowInSecs + " ?<=?: " + (endDate <= nowInSecs));
                    Log.d(TAG, "-------------------");

                    // Stopping needs the entry to be the current PVR id, with endDate <= now; e.g.
                    // endDate 100 at now 100 stops it. The counter of 5 delays the next start by
                    // five ticks, and break ends this tick.
                    if (endDate <= nowInSecs &&
                            ((currentPvrId != null) && currentPvrId.equalsIgnoreCase(pvrId))){
                        Log.d(TAG, "STOPING RECORDING");
                        stopRecording();
                        setCurrentRecordingPVRId(null);
                        statusPendingCounter = 5;
                        break;
                    } else  if (startDate < nowInSecs && endDate > nowInSecs &&
                            (status != null) &&
                            (playbackUrl == null) &&
                            (status.equalsIgnoreCase("-1") ||
                                    status.equalsIgnoreCase("1") ||
                                    status.equalsIgnoreCase("SCHEDULED"))) {

                        // The counter is set to 10 before the start call and stays set even if
                        // startRecording refuses. At most one start happens per tick, and a
                        // refused start waits 10 ticks before the next try. The PVR id becomes
                        // the current one only when the start is accepted.
                        if(statusPendingCounter == 0) {
                            statusPendingCounter = 10;
                            Log.d(TAG, "START RECORDING");
                            if (startRecording(channelUrl) == 0)
                                setCurrentRecordingPVRId(pvrId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "processRecordings EXIT *************************");

    }

    /**
     * Lists every row of the recorded-programs provider with id, URI, title, duration, start and
     * end time, provider data and, when the cursor extras carry one, pvrId. Returns "[]" when the
     * cursor is null or empty. context must already be set by init.
     */
    @JavascriptInterface
    public String getCompletedRecordings() {

        JSONArray arr = new JSONArray();

        String[] projection = {TvContract.RecordedPrograms.COLUMN_TITLE, TvContract.RecordedPrograms._ID};

        Cursor cursor = context.
                getContentResolver().query(
                        TvContract.RecordedPrograms.CONTENT_URI, null, null, null, null);


        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    long _id = cursor.getLong(
                            cursor.getColumnIndex(TvContract.RecordedPrograms._ID));

                    String title = cursor.getString(
                            cursor.getColumnIndex(TvContract.RecordedPrograms.COLUMN_TITLE));
                    long duration = cursor.getLong(
                            cursor.getColumnIndex(TvContract.RecordedPrograms.COLUMN_RECORDING_DURATION_MILLIS));

                    long startTime = cursor.getLong(
                            cursor.getColumnIndex(TvContract.RecordedPrograms.COLUMN_START_TIME_UTC_MILLIS));

                    long endTime = cursor.getLong(
                            cursor.getColumnIndex(TvContract.RecordedPrograms.COLUMN_END_TIME_UTC_MILLIS));

                    String internalProviderData = cursor.getString(cursor.getColumnIndex(TvContract.RecordedPrograms.COLUMN_INTERNAL_PROVIDER_DATA));


                    // The pvrId comes from the cursor-wide extras Bundle, not from a column, so
                    // every row reads the same value.
                    Bundle bundle = cursor.getExtras();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String s = cursor.getString(i);
                        Log.d("Data", "data: " + s);
                    }

                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("id",  _id);
                        // This URI form is what deleteRecordWith accepts and what is stored under
                        // PVR_ keys.
                        jo.put("url",  TvContract.buildRecordedProgramUri(_id).toString());
                        jo.put("title",  title);
                        jo.put("duration",  duration);
                        jo.put("startTime",  startTime);
                        jo.put("endTime",  endTime);
                        jo.put("data", internalProviderData);

                        if(bundle != null) {
                            String pvrId = bundle.getString("pvrId");
                            if(pvrId != null) {
                                jo.put("pvrId", pvrId);
                            }
                        }
                        arr.put(jo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            cursor.close();
        }
        return arr.toString();
    }


    /**
     * Only logs the state; no hardware is touched here.
     */
    protected void updateLed(String state) {
        Log.d(TAG, "Update turnLedOn: " + state);
    }

    @JavascriptInterface
    public void turnLedOn() {
        updateLed("ON");
    }

    @JavascriptInterface
    public void turnLedOff() {
        updateLed("OFF");
    }

    /**
     * Null is ignored and only single recorded-program URIs are deleted; the selection further
     * limits the delete to rows whose recording data URI contains "file:".
     */
    @JavascriptInterface
    public void deleteRecordWith(String url){
        if(url != null){
            Log.d(TAG, String.format("deleteRecord(%s)", url));
            Uri programUri = Uri.parse(url);
            if (!isRecordedProgramUri(programUri)) {
                Log.d(TAG, "deleteRecord: not a recorded program uri: " + url);
                return;
            }
            context.getContentResolver()
                    .delete(programUri, TvContract.RecordedPrograms.COLUMN_RECORDING_DATA_URI + " LIKE '%file:%'", null);
        }
    }

    private static boolean isRecordedProgramUri(Uri uri) {
        Uri base = TvContract.RecordedPrograms.CONTENT_URI;
        List<String> baseSegments = base.getPathSegments();
        List<String> segments = uri.getPathSegments();
        return base.getScheme().equals(uri.getScheme())
                && base.getAuthority().equals(uri.getAuthority())
                && segments.size() == baseSegments.size() + 1
                && segments.subList(0, baseSegments.size()).equals(baseSegments);
    }

    /**
     * A row without a url gives optString's empty string, which fails the URI check in
     * deleteRecordWith and is skipped; a JSON error ends the loop early.
     */
    @JavascriptInterface
    public void deleteCompletedRecordings() {
        JSONArray arr = null;
        try {
            arr = new JSONArray(getCompletedRecordings());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jo = arr.getJSONObject(i);
                String url = jo.optString("url");
                if(url != null)
                    deleteRecordWith(url);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are collected first and then removed, so the map is never changed while it is iterated;
     * any key containing "PVR_" is removed, and the recorded programs themselves stay.
     */
    @JavascriptInterface
    public void reset() {

        Map<String,?> keys = LocalStorage.getKeys();

        ArrayList<String> pvrKeyList = new ArrayList<String>();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            String key = entry.getKey();
            if (key.contains("PVR_")) {
                pvrKeyList.add(key);
            }
        }

        for(int i = 0 ; i < pvrKeyList.size(); i++){
            String key =  pvrKeyList.get(i);
            LocalStorage.removeKey(key);
        }
    }

    @JavascriptInterface
    public void startRecordingTimer() {

        // The flag makes repeat calls return at once, so only one loop and one client are ever
        // created.
        if(recordingTimerStarted)
            return;
        recordingTimerStarted = true;

        // The runnable reposts itself after each run, so ticks come about every second plus
        // processing time, and nothing here removes it.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Runnable still running each 1s");
                processRecordings();
                try {
                    timerHandler.postDelayed(this, 1000);
                } catch (Exception e) {

                }
            }
        };
        timerHandler.postDelayed(r, 1000);

        // The handler callback returns false, so messages fall through to the handler's default
        // handling; recording callbacks go to ETRecordingCallback.
        mTvRecordingClient = new TvRecordingClient(context, "RecordingClient",
                new ETRecordingCallback(),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        return false;
                    }
                }));

    }

    /**
     * Sets context, then deletes each recorded program whose URI is not a value of any PVR_ key.
     * Example: keys PVR_1 -> .../recorded_program/3 and rows 3 and 4 delete only row 4. Any
     * exception is printed and this is still returned for chaining.
     */
    public Recorder init(Context ctx) {

        context = ctx;

        try{

            int i;

            JSONArray arr = new JSONArray(getCompletedRecordings());
            Map<String,String> recordingsURL = new HashMap<>();
            for(i = 0 ; i < arr.length(); i++){
                JSONObject jobj = arr.getJSONObject(i);
                String url =  jobj.optString("url");
                recordingsURL.put(url, "true");
            }

            // Values are cast to String, and the map is inverted to URL -> key so rows can be
            // looked up by their URI.
            Map<String,?> keys = LocalStorage.getKeys();
            Map<String,String> pvrURL = new HashMap<>();
            for(Map.Entry<String,?> entry : keys.entrySet()){
                String key = entry.getKey();
                if (key.contains("PVR_")) {
                    String value = (String)entry.getValue();
                    pvrURL.put(value, key);
                }
            }

            // Remove recordings that are not linked to any PVR id
            for(i = 0 ; i < arr.length(); i++){
                JSONObject jobj = arr.getJSONObject(i);
                String url =  jobj.optString("url");
                if(pvrURL.containsKey(url) == false)
                    deleteRecordWith(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Posts to the main looper and returns at once; the runnable runs later, after the caller has
     * returned.
     */
    protected static void runOnUiThread(Runnable runnable) {
        final Handler UIHandler = new Handler(Looper.getMainLooper());
        UIHandler.post(runnable);
    }

    /**
     * Sets two RTC_WAKEUP alarms that broadcast to AlarmReceiver with the actions StartRecording
     * and StopRecording and the url extra, then always returns "{}".
     */
    @JavascriptInterface
    public String schedule(long startTimeInMsecs, long endTimeInMsecs, String recordUrl){


        alarmMgr = (AlarmManager) context.getSystemService (Context.ALARM_SERVICE);

        Intent startIntent = new Intent(context, AlarmReceiver.class);
        startIntent.setAction("StartRecording");
        startIntent.putExtra("url", recordUrl);

        // The start and stop intents differ by action, so they are separate PendingIntents even
        // though both use request code 0.
        alarmIntent = PendingIntent.getBroadcast(context, 0, startIntent, 0);

        alarmMgr.set(AlarmManager.RTC_WAKEUP, startTimeInMsecs, alarmIntent);

        Intent stopIntent = new Intent(context, AlarmReceiver.class);
        stopIntent.setAction("StopRecording");
        stopIntent.putExtra("url", recordUrl);
        // A later call resolves the same two PendingIntents, so its alarms replace the earlier
        // ones in AlarmManager.
        alarmIntent = PendingIntent.getBroadcast(context, 0, stopIntent, 0);
        // RTC_WAKEUP reads both times as wall-clock epoch milliseconds. alarmIntent is left
        // holding the stop intent.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, endTimeInMsecs, alarmIntent);


        return "{}";
    }

    /**
     * Every callback that ends a session clears recordingInProgress and pendingCallbackFlag and
     * releases the client, so startRecording can try again.
     */
    public class ETRecordingCallback extends TvRecordingClient.RecordingCallback {

        private final String TAG = ETRecordingCallback.class.getSimpleName();

        /**
         * Unlike the other failure callbacks, this one dispatches no event to the page.
         */
        @Override
        public void onConnectionFailed(String inputId) {
            Log.d(TAG, "onConnectionFailed: " + inputId);
            recordingInProgress = null;
            pendingCallbackFlag = false;
            mTvRecordingClient.release();
        }

        @Override
        public void onDisconnected(String inputId) {
            Log.d(TAG, "onDisconnected: " + inputId);

            if (Utility.instance != null)
                Utility.instance.dispatchEventName("RECORDING_DISCONNECTED");


            recordingInProgress = null;
            pendingCallbackFlag = false;
            mTvRecordingClient.release();
        }

        @Override
        public void onTuned(Uri channelUri) {
            Log.d(TAG, "onTuned: " + channelUri.toString());
            mTvRecordingClient.startRecording(null);
            recordingInProgress = lastTunedUrl;

            turnLedOn();

            // Link the new recording to the current PVR id once it shows up in the provider
            playbackUrlHandler.postDelayed(new Runnable() {
                @Override

                public void run() {

                    // The PVR id is read when the runnable runs, four seconds after tuning, not
                    // when it was posted.
                    String pvrId = getCurrentRecordingPVRId();
                    String playbackUrl = getLocalRecordUrl(pvrId);

                    if (playbackUrl == null) {
                        String finalURL = getLastRecordingUrl();
                        // The last provider row is linked only if no PVR key already holds it, so
                        // one recording is never linked to two ids.
                        if(finalURL != null && checkIfUrlIsAssociatedWithPvrId(finalURL)) {
                            Log.d(TAG, "Final URL is associated with a another PVR_ID final url: " + finalURL);
                            return;
                        }

                        if(finalURL != null) {
                            Log.d(TAG, "Setting PVR ID: " + pvrId + " to final url: " + finalURL);
                            setLocalRecordUrl(pvrId, finalURL);
                        }
                        else
                            Log.d(TAG, "Final URL is NULL for PVR ID: " + pvrId);
                    } else
                        Log.d(TAG, "this pvr id has already a recording url: " + pvrId);
                }
            }, 4000);

            if (Utility.instance != null)
                Utility.instance.dispatchEventName("RECORDING_STARTED");

            pendingCallbackFlag = false;
        }

        /**
         * The final URI overwrites any URL the delayed link stored for the current id, then
         * RECORDING_STOPPED carries it under "record".
         */
        @Override
        public void onRecordingStopped(Uri recordedProgramUri) {
            turnLedOff();

            if(mCurrentPVRId != null) {
                String pvrId = mCurrentPVRId;
                setLocalRecordUrl(pvrId, recordedProgramUri.toString());
            }
            Log.d(TAG, "onRecordingStopped: " + mCurrentPVRId + "->" + recordedProgramUri.toString());

            if (Utility.instance != null)
                Utility.instance.dispatchEventName("RECORDING_STOPPED", "record", recordedProgramUri.toString());

            recordingInProgress = null;
            pendingCallbackFlag = false;
            mTvRecordingClient.release();
        }

        /**
         * The reason code is only logged; the page gets RECORDING_ERROR without it.
         */
        @Override
        public void onError(int reason) {
            Log.d(TAG, "onError: " + reason);

            if (Utility.instance != null)
                Utility.instance.dispatchEventName("RECORDING_ERROR");

            recordingInProgress = null;
            pendingCallbackFlag = false;
            mTvRecordingClient.release();
        }
    }

    /**
     * Maps a live channel URI to a TvContract channel URI by scanning the channels of one fixed
     * input and comparing the "uri" in their provider data, then starts recording on the match.
     */
    public class LoadTvInputTask extends AsyncTask<String, Void, Void> {

        private final Context mContext;

        public LoadTvInputTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(String... channelUrls) {
            Uri realUri = Uri.parse(channelUrls[0]);
            Uri channelsUri;
            Uri contentUri = null;


            try {
                String inputId = "com.technicolor.android.dtvinput/.DtvInputService";

                channelsUri = TvContract.buildChannelsUriForInput(inputId);
                Cursor cursor =   mContext.getContentResolver().
                        query(channelsUri, null, null, null, null);

                Log.e(TAG, "channelsUri:" + channelsUri + " getCount :" + cursor.getCount());
                // The channel whose internal provider data has a "uri" equal to the argument is
                // picked; a later match replaces an earlier one. Rows without provider data are
                // skipped, and rows without valid JSON by the inner catch.
                while (cursor.moveToNext()) {
                    String providerData = cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA));
                    if (providerData == null) continue;

                    try {
                        JSONObject jObject = new JSONObject(providerData);
                        Uri realLiveTVUri = Uri.parse(jObject.getString("uri"));
                        Log.e(TAG, "getRealUri() :" + realLiveTVUri);

                        String id = cursor.getString(cursor.getColumnIndex(TvContract.Channels._ID));
                        // A non-numeric _ID throws NumberFormatException, which the inner JSON
                        // catch does not handle, so the outer catch ends the whole scan.
                        String channelContentUri = TvContract.buildChannelUri(Integer.parseInt(id)).toString();
                        if (realLiveTVUri.equals(realUri)) {
                            contentUri = Uri.parse(channelContentUri);
                            Log.e(TAG, "contentUri:" + channelContentUri);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error while reading JSON object", e);
                        e.printStackTrace();
                    }
                }
                cursor.close();
                // Recording starts only when some channel matched; otherwise the task does nothing
                // more.
                if (contentUri != null) {
                    mTvRecordingClient.startRecording(contentUri);
                }
            } catch (Exception e) {
                Log.e(TAG, "getRealUri() : Exception: " + e);
            }

            return null;
        }
    }

    /**
     * Set once by startRecordingTimer and never reset in this class.
     */
    boolean recordingTimerStarted = false;

    /**
     * Returns -1 while a callback is pending, -2 while recording, and -1 when TVPlayer's channel
     * map is null, no URI is found or an exception occurs. A return of 0 only means the tune was
     * posted; the outcome arrives through ETRecordingCallback.
     */
    @JavascriptInterface
    public int startRecording(final String recordUri) {
        try {

            if(pendingCallbackFlag) {
                Log.d(TAG, "Start recording failed pending callbackFlag");
                return -1;
            }

            if(recordingInProgress != null){
                Log.d(TAG, "Start failed recordingInProgress");
                return -2;
            }

            if(TVPlayer.recorderChannelsMap == null){
                Log.d(TAG, "Start failed TVPlayer.recorderChannelsMap is null");
                return -1;
            }

            final Uri realUri = TVPlayer.getContentURL(recordUri);

            if(realUri != null) {
                // The flag is set before the tune is posted, so a second call made before the
                // callback is refused. onConnectionFailed, onTuned, onDisconnected,
                // onRecordingStopped and onError clear it.
                pendingCallbackFlag = true;
                lastTunedUrl = recordUri;
                Log.d(TAG, "Calling tune on channel");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d(TAG, "Calling NOW tune on channel");
                        mTvRecordingClient.tune(TVManager.inputId, realUri);
                    }
                });
                return 0;
            }else{
                Log.d(TAG, "Calling failed no real uri found");
            }
        }catch (Exception e){

        }
        return -1;
    }

    /**
     * Like listAll, but keeps only keys containing "PVR_" and drops "PVR_undefined", matched
     * ignoring case.
     */
    @JavascriptInterface
    public String getPVRMap() {
        Map<String,?> keys = LocalStorage.getKeys();

        JSONObject jo = new JSONObject();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            String key = entry.getKey();
            if (key.contains("PVR_") && !key.equalsIgnoreCase("PVR_undefined")) {
                String value = (String) entry.getValue();
                try {
                    jo.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jo.toString();
    }

    /**
     * Starts on whatever session is already tuned, without the flag checks of startRecording, and
     * always returns 0.
     */
    @JavascriptInterface
    public int startRecordingDirectly() {
        mTvRecordingClient.startRecording(null);
        return 0;
    }

    /**
     * Any exception, including a null client before startRecordingTimer, is swallowed; the result
     * arrives through onRecordingStopped.
     */
    @JavascriptInterface
    public void stopRecording() {
        try {
            mTvRecordingClient.stopRecording();
            turnLedOff();
        } catch (Exception e) {

        }
    }

    /**
     * True when any key containing "PVR_" holds exactly this URL.
     */
    private Boolean checkIfUrlIsAssociatedWithPvrId(final String finalUrl){
        Map<String,?> keys = LocalStorage.getKeys();

        Map<String,String> pvrURL = new HashMap<>();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            String key = entry.getKey();
            if (key.contains("PVR_")) {
                String value = (String)entry.getValue();
                Log.d(TAG, "checkIfUrlIsAssociatedWithPvrId key: " + key + " url: " +  value);
                pvrURL.put(value, key);
            }
        }

        return pvrURL.containsKey(finalUrl);
    }

    /**
     * Builds the URI of each row but keeps only the last one; with no sort order this is the
     * provider's last row, and null is returned when there are no rows or no cursor.
     */
    @JavascriptInterface
    public String getLastRecordingUrl() {
        JSONArray arr = new JSONArray();

        String[] projection = {TvContract.RecordedPrograms.COLUMN_TITLE, TvContract.RecordedPrograms._ID};

        Cursor cursor = context.
                getContentResolver().query(
                        TvContract.RecordedPrograms.CONTENT_URI, null, null, null, null);

        String finalURL = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    long _id = cursor.getLong(
                                cursor.getColumnIndex(TvContract.RecordedPrograms._ID));

                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String s = cursor.getString(i);
                    }

                    finalURL = TvContract.buildRecordedProgramUri(_id).toString();

                }
            }
            cursor.close();
        }

        Log.d(TAG, "finalUrl: " + finalURL);

        return finalURL;
    }

}
