/*
 * Android application object that publishes itself through the static sharedInstance field. It
 * parses the bundled localize.json into a JSON object, then initializes the player SDK with the
 * application context. getStk returns the stored mKey value.
 */
package com.mivanix.orbitnow;

import android.app.Application;

import com.branovex.android.PlayerSDK;
import com.mivanix.orbitnow.utils.FileReader;
import com.mivanix.orbitnow.utils.Logger;
import com.npaw.youbora.lib6.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    public static final String RECEIVER_APPLICATION_ID = "YOUR_CAST_RECEIVER_APP_ID";
    private boolean mIsInRecentAppState = false;
    private JSONObject mLang;
    private Plugin mPlugin;
    public MainActivity mCurrentActivity;
    private String mKey;
    public static App sharedInstance;
    private JSONArray mTabMenuData;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first in onCreate, so the static reference is in place before init and the SDK
        // setup run.
        sharedInstance = this;
        Logger.d(TAG + " INITIALIZATION", "start onCreate App.java");
        init();
        PlayerSDK.init(getApplicationContext());
        Logger.d(TAG + " INITIALIZATION", "finish onCreate App.java");
    }

    public void init() {
        String langString = FileReader.loadFile(this, "localize.json");
        // A missing file leaves mLang null, while text that is not valid JSON is rethrown
        // unchecked and stops application startup.
        if(null != langString){
            try {
                mLang = new JSONObject(langString);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public String getStk() {
        return mKey;
    }
}
