/*
 * Collects channels from the TV provider across all inputs that carry an app link intent uri and
 * returns them as a JSON array, one object of non-null column values per row. initialize must be
 * called first to supply the Activity whose application context does the query. Before that, or on
 * any query failure, the exception is swallowed and the array built so far comes back, empty if
 * nothing was read.
 */
package com.mivanix.orbitnow.middleware;

import android.app.Activity;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.text.TextUtils;

import com.mivanix.orbitnow.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdPartyManager {

    /**
     * Limits each row to id, display name, browsable flag and app link uri, so each JSON object
     * has at most these four keys, named by the provider's column names.
     */
    private final static String[] CHANNELS_PROJECTION = new String[]{
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_DISPLAY_NAME,
            TvContract.Channels.COLUMN_BROWSABLE,
            TvContract.Channels.COLUMN_APP_LINK_INTENT_URI
    };

    private static Activity mActivity;

    public static void initialize(Activity activity) {
        mActivity = activity;
    }

    public static JSONArray getRecommendableChannels() {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = mActivity.getApplicationContext().getContentResolver().query(TvContract.Channels.CONTENT_URI,
                    CHANNELS_PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cursor.getColumnNames();
                    int appLinkIntentIndex = cursor.getColumnIndex(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI);
                    if (appLinkIntentIndex == -1) {
                        continue;
                    }

                    String appLinkContent = cursor.getString(appLinkIntentIndex);
                    // Rows with a null or empty app link are left out, so only channels that can
                    // be opened through an app link are listed.
                    if (TextUtils.isEmpty(appLinkContent)) {
                        continue;
                    }

                    JSONObject jsonObject = new JSONObject();
                    int columnCount = cursor.getColumnCount();
                    for (int index = 0; index < columnCount; index++) {
                        String columnName = cursor.getColumnName(index);
                        try {
                            // getString returns numeric columns such as the id and browsable flag
                            // as text, so every value in the JSON is a string, e.g. "1".
                            String columnValue = cursor.getString(index);
                            if (columnValue != null) {
                                jsonObject.put(columnName, columnValue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    jsonArray.put(jsonObject);
                }
                cursor.close();
            } else {
                Logger.d("MLA: mResultsFound", "false");
            }
            Logger.d("MLA: Channels", jsonArray.toString());
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonArray;
    }
}
