/*
 * Application object that loads the bundled localization, theme and layout JSON at startup,
 * installs a crash handler, and registers the Youbora and subtitles plugins with the player SDK
 * before initializing it. The parsed JSON backs three kinds of lookup: dotted-path layout queries,
 * localize with an "@key" fallback, and getColor with a white fallback. UI actions are forwarded
 * to Utility.instance as named events, often after storing the focused item's data there.
 * beginYouboraSession and endYouboraSession drive Youbora Infinity sessions on the shared Plugin.
 */
package com.mivanix.orbitnow;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.branovex.android.PlayerSDK;
import com.branovex.sdk.subtitles.SubtitlesPlugin;
import com.branovex.sdk.youbora.YouboraPlugin;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.utils.FileReader;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.universe.UniverseView;
import com.ixnenex.network.ServiceFactory;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    public static MyApplication sharedInstance;
    public static String TAG = "MyApplication";
    /**
     * Captured when the class loads, before onCreate installs handleUncaughtException, so it holds
     * the previous handler to chain to.
     */
    private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    public static String YOUBORA_CUSTOMER_KEY = "YOUR_YOUBORA_ACCOUNT_CODE";

    private JSONObject mLang;
    private JSONObject mLayout;
    private JSONObject mTheme;
    private Plugin mPlugin;
    private YouboraPlugin mYouboraPlugin;

    public int lastKey;
    public boolean showingHeader = false;
    PowerManager powerManager;
    public String appLang;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedInstance = this;
        init();

        Thread.setDefaultUncaughtExceptionHandler(this::handleUncaughtException);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //register default youbora plugin
        Options youboraOptions = new Options();
        youboraOptions.setAccountCode(YOUBORA_CUSTOMER_KEY);
        mPlugin = new Plugin(youboraOptions, this);
        mYouboraPlugin = new YouboraPlugin(YOUBORA_CUSTOMER_KEY, mPlugin);
        PlayerSDK.register(mYouboraPlugin);
        //register subtitles plugin
        PlayerSDK.register(new SubtitlesPlugin());

        mYouboraPlugin.init(this);

        PlayerSDK.init(getApplicationContext());

        initAnalytics();
    }


    public void init() {
        String langString = FileReader.loadFile(this, "localize.json");
        String themeString = FileReader.loadFile(this, "theme.json");
        String layoutString = FileReader.loadFile(this, "layout.json");
        ServiceFactory.initialize();
        // One try block covers all three parses, so invalid localization text also leaves theme
        // and layout null; a missing file just leaves its own field null.
        try {
            if (langString != null) {
                mLang = new JSONObject(langString);
            }
            if (themeString != null) {
                mTheme = new JSONObject(themeString);
            }
            if (layoutString != null) {
                mLayout = new JSONObject(layoutString);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the layout by a dotted path: each segment but the last selects a nested object, and
     * the last selects an array, so "home.rows" reads mLayout.home.rows. The result is an empty
     * array when mLayout is null or a middle segment is missing, and null when the last key is
     * absent or not an array.
     */
    public JSONArray getLayout(String path) {

        JSONObject node = mLayout;
        JSONArray result = new JSONArray();

        String[] split = path.split("\\.");
        for (String it : split) {

            if (it.equals(split[split.length - 1])) {
                if (node != null) {
                    result = node.optJSONArray(it);
                }
            } else {
                if (node != null) {
                    node = node.optJSONObject(it);
                }
            }
        }

        return result;
    }

    /**
     * Same walk as getLayout, but reads a string at the last segment; a missing path or key yields
     * an empty string.
     */
    public String getLayoutString(String path) {
        JSONObject node = mLayout;
        String result = "";

        String[] split = path.split("\\.");
        for (String it : split) {

            if (it.equals(split[split.length - 1])) {
                if (node != null) {
                    result = node.optString(it);
                }
            } else {
                if (node != null) {
                    node = node.optJSONObject(it);
                }
            }
        }

        return result;
    }

    /**
     * Re-keys the array at path by each item's "id", so items {id:"a"} and {id:"b"} become {a:...,
     * b:...}; a null or empty array yields an empty object.
     */
    public JSONObject getLayoutMap(String path) {

        JSONArray arr = getLayout(path);

        JSONObject result = new JSONObject();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject item = arr.optJSONObject(i);
            String id = item.optString("id");
            JSONHelper.put(result, id, item);
        }
        return result;
    }

    public void enableYoubora(boolean enabled) {
        Log.d(TAG, "enableYoubora: " + enabled);
        mYouboraPlugin.setEnabled(enabled);
    }

    public void initAnalytics() {
        LocalStorage.getBoolean("ANALYTICS_ENABLED").booleanValue();
    }

    public void beginYouboraSession(String id, String label) {
        if (mPlugin != null) {
            // The running Infinity session is ended before a new one begins. An empty id leaves
            // the previous username in place, and an empty label becomes "MainActivity".
            mPlugin.getInfinity().end();
            if (!Tools.isNullOrEmpty(id)) {
                mPlugin.getOptions().setUsername(id);
            }
            if (Tools.isNullOrEmpty(label)) {
                label = "MainActivity";
            }
            mPlugin.getInfinity().begin(label);
        }
    }

    public void endYouboraSession(){
        if (mPlugin != null) {
            // The username is cleared before ending, so a later session carries none unless
            // beginYouboraSession is given an id.
            mPlugin.getOptions().setUsername(null);
            mPlugin.getInfinity().end();

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory");

    }

    /**
     * Prints and logs the stack trace, then hands the exception to the previous handler when one
     * existed.
     */
    private void handleUncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        Log.d(TAG, "handleUncaughtException: " + Arrays.toString(e.getStackTrace()));
        if (DEFAULT_HANDLER != null) {
            DEFAULT_HANDLER.uncaughtException(thread, e);
        }
    }

    public String localize(String key) {
        String lang = Tools.getLanguage();
        lang = Tools.isNullOrEmpty(lang) ? "en" : lang;

        if (lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("ar")) {
        } else {
            lang = "en";
        }
        if (mLang != null) {
            if (mLang.has(key)) {
                try {
                    return mLang.getJSONObject(key).getString(lang);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return "@" + key;
    }

    public boolean isArabic(){
        return "ar".equalsIgnoreCase(Tools.getLanguage());
    }

    public boolean isRTL(){
        return isArabic();
    }

    /**
     * Reads the theme entry for key, an object keyed by the D.THEME mode, and parses that string
     * with Tools.parseColor; a missing entry or any parse failure returns Color.WHITE.
     */
    public int getColor(String key) {

        String mod = D.THEME;

        if (mTheme != null && mTheme.has(key) && mTheme.optJSONObject(key) != null) {
            String s = mTheme.optJSONObject(key).optString(mod);
            try {
                return Tools.parseColor(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Color.WHITE;
    }

    public String getLanguage() {
        return Tools.getLanguage();
    }


    private boolean isTempProfile() {
        return Utility.instance.isGuest();
    }

    /**
     * True only when the active view's simple name is HomeView, ignoring case, and Utility's
     * native view is visible.
     */
    public boolean isHomeViewActive() {
        UIComponent top = sharedInstance.getTopView();
        return top != null && top.getSimpleName().equalsIgnoreCase("HomeView") && Utility.instance.nativeView.getVisibility() == View.VISIBLE;
    }

    public boolean isVodViewActive() {
        UIComponent top = sharedInstance.getTopView();
        return top != null && top.getSimpleName().equalsIgnoreCase("VodView") && Utility.instance.nativeView.getVisibility() == View.VISIBLE;
    }

    public UIComponent getTopView() {
        return Utility.instance.getActiveView();
    }

    public void toggleHeader() {
        Utility.instance.dispatchEventName("TOGGLE_HEADER");
    }

    /**
     * The details data is set before the event is dispatched, so it is in place when OPEN_DETAILS
     * goes out; the trailer and barker methods keep the same order.
     */
    public void openContentDetails(JSONObject currentFocusedChannelData) {
        Utility.instance.setDetailsData(currentFocusedChannelData);
        Utility.instance.dispatchEventName("OPEN_DETAILS");
    }

    public void playFocusedContentTrailer(JSONObject currentFocusedChannelData) {
        Utility.instance.setDetailsData(currentFocusedChannelData);
        Utility.instance.dispatchEventName("PLAY_TRAILER");
    }

    public void playBarker(JSONObject currentFocusedChannelData) {
        Utility.instance.setDetailsData(currentFocusedChannelData);
        Utility.instance.dispatchEventName("PLAY_BARKER");
    }

    /**
     * On the home view, the left nav icon is hidden while the app header is shown and shown while
     * the header is hidden.
     */
    public void updateTopIconView() {
        if (isHomeViewActive()) {
            UniverseView v = ((UniverseView)getTopView());
            if (v != null && v.navLeftIcon != null) {
                v.navLeftIcon.setHidden(!Utility.instance.appHeader.isHidden());
            }
        }
    }

    public boolean isBarkerChannelEnabled() {
        return false;
    }
    public void hideHeader() {
        Utility.instance.dispatchEventName("HIDE_HEADER");
    }

    public void hidePlayer() {
    }
}
