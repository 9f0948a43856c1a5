/*
 * Keeps one app-wide, static set of TV state that ties a live TV view and a VOD view to a JSON
 * channel list. initialize must run first: it stores the activity and view, creates the lookup
 * maps and loads an optional channel-override file. setupChannels then deletes channel rows from
 * the TV content provider and inserts one row per list entry. It records each entry's id with the
 * new row URI, which getChannelUri returns. View changes and toasts are posted to the main thread
 * through runOnUiThread.
 */
package com.mivanix.orbitnow.middleware;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mivanix.player.RTSPClientManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVManager {
    /**
     * Never assigned here; openVod dereferences both this and mVodView, so callers must set them
     * first.
     */
    public static RTSPClientManager rtspClientMgr;
    public static View mVodView;
    public static TvView mTvView;
    /**
     * Written as the input id of every channel row that setupChannels inserts.
     */
    public static String inputId = "com.technicolor.android.dtvinput/.DtvInputService";

    private static JSONArray mChannels;
    /**
     * Keys are each entry's "id" field; values are the provider row URIs from insert.
     */
    private static HashMap<String, Uri> mChannelsMap;
    private static HashMap<String, JSONObject> mChannelIdToJson;
    private static Activity mActivity;
    /**
     * Maps a chanNo string to an object whose "url" replaces that channel's "fccUrl"; stays empty
     * when the file is absent or unreadable.
     */
    private static JSONObject mOverrideMap;

    public static boolean isInitialized(){
        return mActivity != null;
    }

    public TVManager() {
    }

    public static void initialize(Activity activity, TvView tvView) {
        mActivity = activity;
        mTvView = tvView;
        mChannelsMap = new HashMap<>();
        mChannelIdToJson = new HashMap<>();
        loadOverrideMap();

    }

    /**
     * Needs integer fields x, y, width and height; if any is missing, the exception is logged and
     * the view is left unchanged. For example, {x:100,y:50,width:640,height:360} gives a 640 by
     * 360 view offset 100 px from the left and 50 px from the top.
     */
    public static void setDisplay(JSONObject params) {
        try {
            int x = params.getInt("x");
            int y = params.getInt("y");
            int w = params.getInt("width");
            int h = params.getInt("height");
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            layoutParams.setMargins(x, y, 0, 0);
            Log.d("setDisplay", "x: " + x + "y: " + y + "w: " + w + "h: " + h);
            runOnUiThread(() -> mTvView.setLayoutParams(layoutParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openVod(JSONObject params) {
        // optString yields an empty string rather than null when "url" is absent.
        String url = params.optString("url");
        rtspClientMgr.handleRtspStart(Uri.parse(url));
        mVodView.setVisibility(View.VISIBLE);
    }

    public static Uri getChannelUri(String id){
        if (mChannelsMap.containsKey(id)) return mChannelsMap.get(id);
        return null;
    }

    /**
     * Lines are joined with no separators before parsing, so the JSON must not depend on line
     * breaks. mOverrideMap is replaced only after a successful parse, so bad JSON leaves it empty.
     */
    private static void loadOverrideMap() {
        mOverrideMap = new JSONObject();
        FileReader fr = null;
        BufferedReader br = null;
        try {
            File file = new File("/data/local/channels.json");
            if (!file.exists()) return;
            fr = new FileReader("/data/local/channels.json");
            br = new BufferedReader(fr);
            String line;
            String str = "";
            while ((line = br.readLine()) != null) {
                str += line;
            }
            Log.d("TVManager","str: " + str);
            mOverrideMap = new JSONObject(str);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(mActivity, "Cannot open file channels.json (Permission Exception)", Toast.LENGTH_LONG ).show());

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    public static void insertChannelsOnIntent(String id) {
        // Resets TVPlayer's map before broadcasting the scan request, which carries the given id
        // as "params".
        TVPlayer.channelsMap = null;
        Intent i = new Intent("com.technicolor.android.dtvscan.action.ACTION_START_SCAN");
        i.putExtra("INPUT_ID", "com.technicolor.android.dtvinput/.DtvInputService");
        i.putExtra("params", id);
        mActivity.sendBroadcast(i);
    }

    public static void setupChannels(JSONArray channels) {
        // A null list returns before the provider or maps are touched.
        if (channels == null) return;
        mChannels = channels;
        Log.d("TVManager", "SET channels: " + mChannels.length());

        //Clean up previous channels from tvcontentprovider
        mActivity.getContentResolver().delete(TvContract.Channels.CONTENT_URI, null, null);
        // Cleared so ids from the previous list do not point at rows just deleted.
        mChannelsMap.clear();
        try {
            for (int i = 0; i < mChannels.length(); i++) {
                JSONObject json = mChannels.getJSONObject(i);
                String chanNo = json.optString("chanNo");
                // For example, a file holding {"12":{"url":"..."}} makes channel "12" store that
                // url; an override missing "url" throws and stops the loop.
                if (mOverrideMap.has(chanNo)) {
                    Log.d("TVManager","OVERRIDING CHANNEL");
                    JSONObject channelOverride = mOverrideMap.getJSONObject(chanNo);
                    json.put("fccUrl", channelOverride.getString("url"));
                }

                ContentValues values = new ContentValues();
                values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, json.optString("name"));
                // The display number is the channel number as the list gives it, such as "12" or
                // "5-1".
                values.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, chanNo);
                // Stored as {"uri": fccUrl}, the form TVPlayer and Recorder read back. A missing
                // "fccUrl" throws JSONException, which ends the whole loop: channels already
                // inserted stay, later ones are skipped.
                values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA, new JSONObject().put("uri", json.getString("fccUrl")).toString());
                values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);

                // The returned row URI is what getChannelUri later hands out for this id.
                Uri uri = mActivity.getContentResolver().insert(TvContract.Channels.CONTENT_URI, values);
                String id = json.optString("id");
                mChannelsMap.put(id, uri);
                mChannelIdToJson.put(id, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected static void runOnUiThread(Runnable runnable) {
        // Each call builds a Handler on the main looper, so the runnable runs later on the UI
        // thread, after the caller has returned.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }
}
