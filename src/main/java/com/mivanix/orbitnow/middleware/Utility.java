/*
 * Bridges a WebView's JavaScript UI and the native Android side. JavaScript calls the annotated
 * methods to do four things: push data (stored in BackendProxy managers or in fields here), read
 * device and app values, show or hide the native view hosted in nativeView, and forward
 * remote-control keys or launch other apps. Native code answers by building a JSON event and
 * loading a javascript: URL that calls NativeBridge.dispatch in a WebView, normally mainWebView.
 * Bridge calls arrive off the main thread, so most view work is wrapped in runOnUiThread, while
 * plain field writes happen on the calling thread. The constructor publishes itself in the static
 * instance, which several methods use in place of this. nativeView, mainWebView and appHeader are
 * dereferenced without checks in most methods, so they must be assigned before those calls arrive.
 */
package com.mivanix.orbitnow.middleware;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivanix.orbitnow.MainActivity;
import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.services.UniverseListService;
import com.mivanix.orbitnow.utils.IconsManager;
import com.mivanix.orbitnow.utils.Logger;
import com.mivanix.orbitnow.views.home.FavoriteChannels;
import com.mivanix.orbitnow.views.home.HomeView;
import com.mivanix.orbitnow.views.home.VodView;
import com.mivanix.orbitnow.views.home.WhatsOnView;
import com.mivanix.player.AbstractPlayer;
import com.lanbevio.core.components.AppHeader;
import com.lanbevio.core.components.AppHeaderKids;
import com.lanbevio.core.components.AppHeaderNormal;
import com.lanbevio.core.components.AppHeaderSub;
import com.lanbevio.core.components.UIComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    public static String TAG = "Utility";

    public MainActivity activity;
    public UIComponent nativeView;
    public WebView mainWebView;
    /**
     * Returned for both the "CURRENT_PLATFORM" and "platform" keys of getValueByName; nothing in
     * this class changes it from its initial value.
     */
    public String mPlatform = "EMBEDDED";
    /**
     * Set by the "MUSIC_ENABLED" key, where any non-empty string counts as enabled.
     */
    public boolean musicEnabled;
    /**
     * Replaced by the "LAYOUT" key; a null value leaves the previous layout in place.
     */
    public static JSONObject layout;
    /**
     * Points at the most recently constructed Utility; methods such as stopPipPlayer and
     * handleHeaderBack go through it rather than through this.
     */
    public static Utility instance;
    /**
     * Written by setInterceptLoadRequest, which sets it to true only for the exact, case-sensitive
     * string "true".
     */
    public static Boolean interceptLoadRequest = false;
    /**
     * Written by setNativeWebViewNavigation with the same exact "true" rule.
     */
    public static Boolean useNativeWebViewNavigation = false;
    public boolean providersEnabled = false;
    /**
     * Stays null until setAuthToken is called from JavaScript.
     */
    public String accessToken = null;
    public JSONArray defaultVisuals;
    /**
     * Filled by the "SELECTED_PROFILE" key together with the profiles manager's selectedProfile,
     * from the same input text.
     */
    public JSONObject selectedProfile = null;

    /**
     * Filled by the "LISTVIEW_DATAARRAY" key; a null value keeps the previous array.
     */
    public JSONArray listDataArray = null;
    /**
     * Written natively through setFavoritesRowIndex and read back by JavaScript through
     * getFavoritesRowIndex; it is 0 until first set.
     */
    private int favoritesRowIndex;
    /**
     * Holds the payload JavaScript fetches with getCurrentData, for example after onViewAll stores
     * it and fires "VIEW_ALL".
     */
    private JSONObject detailsData;

    public AbstractPlayer mOTTPlayer;
    public AbstractPlayer mPipPlayer;
    /**
     * mOTTPlayer is the player that the "SUBTITLE_SIZE" key resizes subtitles on.
     */
    public AbstractPlayer mBackgroundOTTPlayer;

    public FrameLayout mOTTPlayerContainer;
    /**
     * Host of the picture-in-picture player; stopPipPlayer clears it, after which showPipPlayer
     * and hidePipPlayer do nothing until it is assigned again.
     */
    public UIComponent pipTargetView;
    /**
     * Target of handleNativeHeaderKeyboardEvent, the header show/hide/build methods and
     * handleHeaderBack.
     */
    public AppHeader appHeader;

    public ContentResolverManager crm;
    public NetworkManager mNetworkManager;
    /**
     * Filled by the "MESSAGES_LIST" key and exposed natively through getMessagesList.
     */
    private JSONArray messagesList;

    /**
     * Overwrites the static instance, so the newest Utility is the one that static-style callers
     * reach.
     */
    public Utility(MainActivity activity) {
        instance = this;
        this.activity = activity;
    }

    /**
     * Alias of setValueByName; returns the same status JSON text, or "" on a JSON error.
     */
    @JavascriptInterface
    public String set (String key, String value)
    {
        return setValueByName(key, value);
    }


    /**
     * Only param is examined, and code is ignored. Each of the three known params returns "0,"
     * followed by a value from get: for example, "PRODUCT_ID" gives "0," plus Build.MODEL, and
     * "SAH_VERSION" gives "0," plus the build_number value. Any other param returns null.
     */
    @JavascriptInterface
    public String Get (String code, String param) {

        switch (param){

            case "PRODUCT_ID":
                return "0," + get("STB_model");

            case "SOFTWARE_VERSION":
                return "0," + get("APK_VERSION");

            case "SAH_VERSION":
                return "0," + get("build_number");

        }

        return null;
    }

    /**
     * Alias of the one-argument getValueByName.
     */
    @JavascriptInterface
    public String get (String key)
    {
        return getValueByName(key);
    }

    /**
     * Uses key to pick one action and uses value as its argument. A JSONException thrown by any
     * case, such as malformed text for "CHANNELS" or "BEGIN_YOUBORA_SESSION", makes the method
     * return "". Other exceptions, such as a NumberFormatException from "SUBTITLE_SIZE", are not
     * caught here and reach the caller.
     */
    @JavascriptInterface
    public String setValueByName(String key, String value) {
        JSONObject response = new JSONObject();

        try {
            // The status is placed before the switch, so every case that completes, and any
            // unrecognised key, yields the text {"status":"0"}.
            response.put("status", "0");

            switch (key) {

                case "OPEN_WIFI_SETTINGS":
                    // Runs directly on the calling bridge thread, unlike "OPEN_SETTINGS", which is
                    // posted to the UI thread.
                    AppManager.goToWifiSettings(activity);
                    break;

                case "LOG":
                    Log.d(TAG, value);
                    break;

                case "OPEN_SETTINGS":
                    Runnable openSettings = () -> AppManager.goToSettings(activity);
                    runOnUiThread(openSettings);
                    break;

                case "OPEN_NATIVE_APP":
                    AppManager.launchApp(value, activity);
                    break;

                case "CHANNELS":
                    // Parsing happens here on the bridge thread, so malformed channel text lands
                    // in the JSONException catch and the method returns "".
                    TVManager.setupChannels(new JSONArray(value));
                    break;

                case "CHANNELS_ON_INTENT":
                    Runnable callInsertChannelOnIntent = () -> {
                        Log.d(TAG, "Inserting channels on intent CHANNELS_ON_INTENT");
                        // The ready flag is cleared on the UI thread immediately before insertion
                        // starts, and in the same runnable.
                        activity.bChannelsReady = false;
                        TVManager.insertChannelsOnIntent(value);
                    };
                    runOnUiThread(callInsertChannelOnIntent);
                    break;

                case "BRING_TO_FRONT":
                    Runnable callBringToFront = this::bringToFront;
                    runOnUiThread(callBringToFront);
                    break;

                case "OPEN_VOD":
                    // A parse error inside the runnable is caught there rather than by the outer
                    // catch, because the bridge call has already returned status "0"; bringToFront
                    // still runs afterwards.
                    Runnable callOpenVod = () -> {
                        try {
                            TVManager.openVod(new JSONObject(value));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bringToFront();
                    };
                    runOnUiThread(callOpenVod);
                    break;

                case "UI_DIR":
                    LocalStorage.setString("UI_DIR", value);
                    break;

                case "BACKEND":
                    LocalStorage.setString("BACKEND", value);
                    break;

                case "RELOAD_BROWSER":
                    // Always reloads the packaged index page, whatever "UI_DIR" holds.
                    Runnable callReloadBrowser = () -> mainWebView.loadUrl("file:///android_asset/EPG/index.html");
                    runOnUiThread(callReloadBrowser);
                    break;

                case "EXIT":
                    // Ends the process, so no response is returned for this key.
                    System.exit(0);
                    break;

                case "BEGIN_YOUBORA_SESSION":

                    // Malformed JSON throws into the outer catch and returns ""; a missing
                    // username or screenName field becomes an empty string through optString.
                    JSONObject data = new JSONObject(value);
                    String username = data.optString("username");
                    String screenName = data.optString("screenName");

                    MyApplication.sharedInstance.beginYouboraSession(username, screenName);

                    break;

                case "END_YOUBORA_SESSION":
                    MyApplication.sharedInstance.endYouboraSession();
                    break;

                case "ENABLE_ANALYTICS":
                    LocalStorage.setBoolean("ANALYTICS_ENABLED", true);
                    MyApplication.sharedInstance.initAnalytics();
                    break;

                case "SUBTITLE_SIZE":
                    // value must be a decimal integer such as "24"; anything else throws
                    // NumberFormatException out of this method.
                    mOTTPlayer.editSubtitleSize(Integer.parseInt(value));
                    break;

                case "RATINGS_MAP":
                    // This null guard, repeated for most keys below, keeps the previously stored
                    // data when JavaScript sends null instead of clearing it.
                    if (value != null){

                        BackendProxy.getInstance().mContentManager.ratingsMap = JSONHelper.parse(value);
                    }
                    break;

                case "SELECTED_PROFILE":
                    // The same input is parsed for both the profiles manager and the local
                    // selectedProfile field, and neither assignment is null-guarded.
                    BackendProxy.getInstance().mProfilesManager.selectedProfile = JSONHelper.parse(value);
                    selectedProfile = JSONHelper.parse(value);
                    break;

                case "LAYOUT":
                    if (value != null){
                        Utility.layout = JSONHelper.parse(value);
                    }
                    break;

                case "SHOW_HEADER":
                    if (value != null){
                        // Only a case-insensitive "true" turns the header flag on; any other
                        // non-null text, such as "1", turns it off.
                        MyApplication.sharedInstance.showingHeader = value.equalsIgnoreCase("true");
                    }
                    break;
                case "LISTVIEW_DATAARRAY":
                    if (value != null){
                        listDataArray = JSONHelper.parseArray(value);
                    }
                    break;


                case "BOOKMARK_MAP":
                    if (value != null){

                        BackendProxy.getInstance().mBookmarkManager.bookmarkMap = JSONHelper.parse(value);
                    }
                    break;

                case "BOOKMARK_LIST":
                    if (value != null){

                        BackendProxy.getInstance().mBookmarkManager.bookmarkList = JSONHelper.parseArray(value);
                    }
                    break;

                case "CATALOGS_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mFavoriteManager.mAllCatalogsMap = JSONHelper.parse(value);
                    }
                    break;

                case "CATALOGS_LIST":
                    if (value != null){

                        BackendProxy.getInstance().mFavoriteManager.mAllCatalogs = JSONHelper.parseArray(value);
                    }
                    break;

                case "ALL_CHANNELS":
                    if (value != null){

                        BackendProxy.getInstance().mChannelsManager.allChannels = JSONHelper.parseArray(value);
                    }
                    break;

                case "ALL_CHANNELS_MAP":
                    if (value != null){

                        BackendProxy.getInstance().mChannelsManager.allChannelsMap = JSONHelper.parse(value);
                    }
                    break;

                case "ALL_RADIO_CHANNELS":
                    if (value != null){
                        BackendProxy.getInstance().mChannelsManager.allRadioChannels = JSONHelper.parseArray(value);
                    }
                    break;

                case "ALL_RADIO_CHANNELS_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mChannelsManager.allRadioChannelsMap = JSONHelper.parse(value);
                    }
                    break;

                case "CATEGORIES_CHANNELS":
                    if (value != null){
                        BackendProxy.getInstance().mChannelsManager.categoriesChannels = JSONHelper.parse(value);
                    }
                    break;

                case "EPG_CHANNELS_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mChannelsManager.epgChannelIdMap = JSONHelper.parse(value);
                    }
                    break;

                case "CATEGORIES":
                    if (value != null){
                        BackendProxy.getInstance().mChannelsManager.categories = JSONHelper.parseArray(value);
                    }
                    break;

                case "CATEGORIES_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mChannelsManager.categoriesMap = JSONHelper.parse(value);
                    }
                    break;

                case "APP_LANGUAGE":
                    MyApplication.sharedInstance.appLang = value;
                    break;

                case "MUSIC_ENABLED":

                    // Only emptiness decides the result: "false" or "0" still enable music, and ""
                    // disables it.
                    instance.musicEnabled = !value.isEmpty();
                    break;

                case "THEME_ASSETS_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mThemeManager.setAssetsMap(JSONHelper.parse(value));
                    }
                    break;


                case "THEME_ASSETS":
                    if (value != null){
                        IconsManager.getInstance().setAssets(JSONHelper.parseArray(value));
                    }
                    break;


                case "THEME_COLORS":
                    if (value != null){
                        BackendProxy.getInstance().mThemeManager.setColorsTheme(JSONHelper.parse(value));
                    }
                    break;

                case "THEME_DEFAULT":
                    // Only a case-insensitive "true" marks the current theme as default.
                    BackendProxy.getInstance().mThemeManager.setCurrentThemeDefault(value.equalsIgnoreCase("true"));
                    break;

                case "NEWS":
                    if (value != null){
                        BackendProxy.getInstance().mNewsManager.setCurrentNews(JSONHelper.parseArray(value));
                    }
                    break;


                case "VOD_TYPOLOGIES_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mCategoryManager.setVodTypologiesMap(JSONHelper.parse(value));
                    }
                    break;
                case "RESET_VOD_TYPOLOGIES":
                    // The value argument is ignored for this key.
                    BackendProxy.getInstance().mCategoryManager.resetVodTypologies();
                    break;

                case "DEFAULT_VISUALS":
                    if (value != null){
                        defaultVisuals = JSONHelper.parseArray(value);
                    }
                    break;

                case "PROFILE_PARAMS":
                    if (value != null){
                        BackendProxy.getInstance().mProfilesManager.selectedProfileParams = JSONHelper.parse(value);
                    }
                    break;

                case "GENRES_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mCategoryManager.genresMap = JSONHelper.parse(value);
                    }
                    break;

                case "FAVORITES":
                    if (value != null){
                        BackendProxy.getInstance().mFavoriteManager.mAllFavorites = JSONHelper.parseArray(value);
                    }
                    break;

                case "FAVORITES_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mFavoriteManager.mAllFavoritesMap = JSONHelper.parse(value);
                    }
                    break;

                case "REMINDERS":
                    if (value != null){
                        BackendProxy.getInstance().mReminderManager.setAllReminders(JSONHelper.parseArray(value));
                    }
                    break;

                case "REMINDERS_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mReminderManager.setAllRemindersMap(JSONHelper.parse(value));
                    }
                    break;

                case "RECORDINGS":
                    if (value != null){
                        BackendProxy.getInstance().mPVRManager.setAllRecordings(JSONHelper.parseArray(value));
                    }
                    break;
                case "RECORDINGS_MAP":
                    if (value != null){
                        BackendProxy.getInstance().mPVRManager.setAllRecordingsMap(JSONHelper.parse(value));
                    }
                    break;
                case "MESSAGES_LIST":

                    // Unlike most keys, this one has no null check, so whatever parseArray yields
                    // is stored even when value is null.
                    messagesList = JSONHelper.parseArray(value);
                    break;


                case "LOCKED_CHANNELS":
                    // Also unguarded: the parsed array is handed to the content manager whatever
                    // the value.
                    BackendProxy.getInstance().mContentManager.setLockedContentDataArray(JSONHelper.parseArray(value));
                    break;
            }
            // Unknown keys fall through the switch without any action and still report status "0".
            return response.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty string is what callers see when a JSONException occurred.
        return "";
    }



    /**
     * Activates the view in non-silent mode, so it receives viewWillAppear and focus.
     */
    @JavascriptInterface
    public void activateNativeView(String viewId, String data) {
        activateNativeView(viewId, data, false);
    }

    /**
     * nativeView holds at most one child view. If a child already exists, it is re-shown and
     * viewId is ignored, so switching views needs deActivateNativeView first. With silent set, the
     * view is made visible without viewWillAppear or focusIn, and so without taking focus.
     */
    @JavascriptInterface
    public void activateNativeView(String viewId, String data, boolean silent) {
        Runnable changeVisibilty = () -> {

            int currentViews = nativeView.getChildCount();

            if (currentViews > 0) {
                UIComponent currentView = (UIComponent) nativeView.getChildAt(0);
                if (!silent) {
                    currentView.viewWillAppear(false);
                    currentView.focusIn(null);
                }
                nativeView.setVisibility(View.VISIBLE);
                // A scale of -1 mirrors the whole native view horizontally for right-to-left
                // languages; 1 restores the normal orientation.
                nativeView.setScaleX(!MyApplication.sharedInstance.isRTL() ? 1f : -1f);
                return;
            }


            UIComponent child = null;
            // An unrecognised viewId leaves child null, so nothing is added and nativeView's
            // visibility is not touched.
            switch (viewId) {
                case "homeview":
                    child = new HomeView(nativeView.getContext());
                    break;
                case "vodview":
                    child = new VodView(nativeView.getContext());
                    break;
                case "whatsonview":
                    child = new WhatsOnView(nativeView.getContext());
                    break;
                case "favoritechannels":
                    child = new FavoriteChannels(nativeView.getContext());
                    break;
            }
            if (child != null) {
                nativeView.addView(child);
                if (!silent) {
                    child.viewWillAppear(false);
                    child.focusIn(null);
                }
                nativeView.setVisibility(View.VISIBLE);
                nativeView.setScaleX(!MyApplication.sharedInstance.isRTL() ? 1f : -1f);
            }


        };

        runOnUiThread(changeVisibilty);
    }


    /**
     * Unlike hideNativeView, this destroys the hosted view. It stops picture-in-picture, lets the
     * view free its resources, detaches it and fires "SHOW_BG". When nativeView is already empty,
     * nothing happens and no event is sent.
     */
    @JavascriptInterface
    public void deActivateNativeView() {

        Runnable changeVisibilty = () -> {
            if (nativeView.getChildCount() != 0) {
                UIComponent currentView = (UIComponent) nativeView.getChildAt(0);
                stopPipPlayer();
                currentView.dealloc();
                nativeView.removeAllViews();

                Utility.instance.dispatchEventName("SHOW_BG");
            }
        };
        runOnUiThread(changeVisibilty);
    }

    /**
     * Reads nativeView's first child on the calling thread, with no UI-thread hop; returns null
     * when no view is active.
     */
    @JavascriptInterface
    public UIComponent getActiveView(){
        if (nativeView.getChildCount() != 0) {
            return (UIComponent) nativeView.getChildAt(0);
        }
        return null;
    }


    /**
     * The caller must have activated the "favoritechannels" view; any other active view type fails
     * the cast.
     */
    @JavascriptInterface
    public void setFavoriteChannels(String channels){
        FavoriteChannels currentView = (FavoriteChannels)getActiveView();
        if(currentView != null){
            currentView.setChannels(channels);
        }
    }

    /**
     * true moves focus onto the favorites matrix list, and false clears the focused component.
     */
    @JavascriptInterface
    public void focusFavoriteChannels(boolean focus){
        runOnUiThread(() -> {
            FavoriteChannels currentView = (FavoriteChannels)getActiveView();
            if(currentView != null){
                if(focus){ // gain focus
                    currentView.setFocusedComponentWith(currentView.matrixList);
                }else {
                    currentView.setFocusedComponentWith(null);
                }
            }
        });
    }

    /**
     * Keeps the hosted view attached, so showNativeView can bring it back. The PiP player is still
     * stopped and "SHOW_BG" is fired even when nativeView is empty.
     */
    @JavascriptInterface
    public void hideNativeView() {
        Runnable changeVisibilty = () -> {
            nativeView.setVisibility(View.INVISIBLE);
            stopPipPlayer();

            Utility.instance.dispatchEventName("SHOW_BG");

            if (nativeView.getChildCount() != 0) {
                UIComponent currentView = (UIComponent) nativeView.getChildAt(0);
                if (currentView != null) {
                    currentView.viewWillDisappear(false);

                }
             }
        };
        runOnUiThread(changeVisibilty);
    }

    /**
     * Runs on the calling thread. The player is detached from its host and pipTargetView is then
     * cleared, which turns the later showPipPlayer and hidePipPlayer calls into no-ops.
     */
    public void stopPipPlayer() {
        if (Utility.instance.pipTargetView != null) {
            if (Utility.instance.pipTargetView.mPipPlayer != null) {
                AbstractPlayer currentPlayer = Utility.instance.pipTargetView.mPipPlayer;
                currentPlayer.stop();
                Utility.instance.pipTargetView.removeView(currentPlayer);
                currentPlayer.stop();
            }
            Utility.instance.pipTargetView = null;
        }
    }

    /**
     * Detaches the PiP player but keeps pipTargetView, so showPipPlayer can attach the same player
     * again.
     */
    @JavascriptInterface
    public void hidePipPlayer() {
        Runnable changeVisibilty = () -> {
            if (Utility.instance.pipTargetView != null) {
                if (Utility.instance.pipTargetView.mPipPlayer != null) {
                    AbstractPlayer currentPlayer = Utility.instance.pipTargetView.mPipPlayer;
                    currentPlayer.stop();
                    Utility.instance.pipTargetView.removeView(currentPlayer);
                    currentPlayer.stop();
                }
            }
        };
        runOnUiThread(changeVisibilty);
    }

    /**
     * Re-attaches the PiP player only when its host has no children, which prevents adding the
     * player a second time.
     */
    @JavascriptInterface
    public void showPipPlayer() {

        Runnable changeVisibilty = () -> {
            if (Utility.instance.pipTargetView != null) {
                if (Utility.instance.pipTargetView.mPipPlayer != null) {
                    AbstractPlayer currentPlayer = Utility.instance.pipTargetView.mPipPlayer;
                    if (Utility.instance.pipTargetView.getChildCount() == 0) {
                        currentPlayer.stop();
                        Utility.instance.pipTargetView.addView(currentPlayer);
                        currentPlayer.stop();
                    }
                }
            }
        };
        runOnUiThread(changeVisibilty);
    }

    /**
     * Passes true to viewWillAppear, whereas activateNativeView passes false. The RTL mirroring
     * matches activateNativeView's, written with the condition inverted.
     */
    @JavascriptInterface
    public void showNativeView() {

        Runnable changeVisibilty = () -> {
            nativeView.setVisibility(View.VISIBLE);
            if (nativeView.getChildCount() != 0) {
                UIComponent currentView = (UIComponent) nativeView.getChildAt(0);
                if (currentView != null) {
                    currentView.viewWillAppear(true);
                }
            }

            nativeView.setScaleX(MyApplication.sharedInstance.isRTL() ? -1f : 1f);
        };
        runOnUiThread(changeVisibilty);
    }

    /**
     * Expects JSON such as {"keyCode": 39}; a missing or non-numeric keyCode reads as 0 through
     * optInt. The code is translated through D.keyMap, and a null map or an unmapped code drops
     * the event. Only an ACTION_DOWN event is synthesised for the active native view, and nothing
     * happens when nativeView has no child.
     */
    @JavascriptInterface
    public void handleNativeKeyboardEvent(String jsonKeyEvent) {

        runOnUiThread(() -> {
            int currentViews = nativeView.getChildCount();

            if (currentViews > 0) {
                UIComponent currentView = (UIComponent) nativeView.getChildAt(0);

                try {
                    JSONObject keyEventData = new JSONObject(jsonKeyEvent);
                    int keyCode = keyEventData.optInt("keyCode");

                    Integer androidKey = null;
                    if (D.keyMap != null) {
                        androidKey = D.keyMap.get(keyCode);
                    }

                    if (androidKey != null) {

                        // mirror left/right in RTL layouts
                        if (MyApplication.sharedInstance.isRTL()) {

                            // In RTL, DPAD_RIGHT becomes DPAD_LEFT and DPAD_LEFT becomes
                            // DPAD_RIGHT; for example, a press mapped to DPAD_LEFT reaches the
                            // view as DPAD_RIGHT. Every other key passes through unchanged.
                            androidKey = androidKey == KeyEvent.KEYCODE_DPAD_RIGHT ? KeyEvent.KEYCODE_DPAD_LEFT : androidKey != KeyEvent.KEYCODE_DPAD_LEFT
                                    ? androidKey
                                    : KeyEvent.KEYCODE_DPAD_RIGHT;
                        }

                        // Records the key after RTL mirroring, so lastKey reflects what the view
                        // actually received.
                        MyApplication.sharedInstance.lastKey = androidKey;

                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, androidKey);
                        currentView.handleKeyboardEvent(event);
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "error handleNativeKeyboardEvent: " + jsonKeyEvent);
                }

            }
        });
    }

    /**
     * Same translation as handleNativeKeyboardEvent, but sent to appHeader, and it does not depend
     * on nativeView having a child.
     */
    @JavascriptInterface
    public void handleNativeHeaderKeyboardEvent(String jsonKeyEvent) {

        runOnUiThread(() -> {

            try {
                JSONObject keyEventData = new JSONObject(jsonKeyEvent);

                int keyCode = keyEventData.optInt("keyCode");

                Integer androidKey = null;
                if (D.keyMap != null) {
                    androidKey = D.keyMap.get(keyCode);
                }
                if (androidKey != null) {

                    // mirror left/right in RTL layouts
                    if (MyApplication.sharedInstance.isRTL()) {

                        androidKey = androidKey == KeyEvent.KEYCODE_DPAD_RIGHT ? KeyEvent.KEYCODE_DPAD_LEFT : androidKey != KeyEvent.KEYCODE_DPAD_LEFT
                                ? androidKey
                                : KeyEvent.KEYCODE_DPAD_RIGHT;
                    }


                    MyApplication.sharedInstance.lastKey = androidKey;

                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, androidKey);
                    appHeader.handleKeyboardEvent(event);
                }
            } catch (JSONException e) {
                Logger.e(TAG, "error handleHeaderKeyboardEvent: " + jsonKeyEvent);
            }

        });
    }

    /**
     * Only restores mainWebView's visibility after loadPageOnSecondary hid it.
     */
    @JavascriptInterface
    public void closeSecondary() {
        runOnUiThread(() -> mainWebView.setVisibility(View.VISIBLE));
    }

    @JavascriptInterface
    public void bringToFront() {
        runOnUiThread(() -> mainWebView.bringToFront());
    }

    @JavascriptInterface
    public void loadPageOnMain(String path) {
        runOnUiThread(() -> {
            mainWebView.setVisibility(View.VISIBLE);
            mainWebView.loadUrl(path);
        });
    }

    /**
     * path is not used; the only effect is that mainWebView is set to GONE, which closeSecondary
     * or loadPageOnMain undo.
     */
    @JavascriptInterface
    public void loadPageOnSecondary(String path) {

        Runnable run = () -> mainWebView.setVisibility(View.GONE);

        runOnUiThread(run);
    }

    /**
     * Returns a string for every key, using "{}" for unknown ones. "IPAddress" and "Gateway" both
     * yield the first non-loopback IPv4 address, which is null when none exists.
     * "ChipSerialNumber", "MACAddress" and "ClientId" all yield the Android ID.
     */
    @JavascriptInterface
    public String getValueByName(String key) {

        String value;

        switch (key) {
            case "IPAddress":
            case "Gateway":
                value = getIPAddress();
                break;
            case "ChipSerialNumber":
            case "MACAddress":
            case "ClientId":
                value = getAndroidDeviceID();
                break;
            case "device_info":

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("BOARD", Build.BOARD);
                    jsonObject.put("BOOTLOADER", Build.BOOTLOADER);
                    jsonObject.put("BRAND", Build.BRAND);
                    jsonObject.put("DEVICE", Build.DEVICE);
                    jsonObject.put("DISPLAY", Build.DISPLAY);
                    jsonObject.put("FINGERPRINT", Build.FINGERPRINT);
                    jsonObject.put("HARDWARE", Build.HARDWARE);
                    jsonObject.put("HOST", Build.HOST);
                    jsonObject.put("ID", Build.ID);
                    jsonObject.put("MANUFACTURER", Build.MANUFACTURER);
                    jsonObject.put("MODEL", Build.MODEL);
                    jsonObject.put("PRODUCT", Build.PRODUCT);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                value = String.valueOf(jsonObject);
                break;
            case "VERSION":
                value =  Build.VERSION.RELEASE;
                break;
            case "build_number":

                String display = Build.DISPLAY;
                // Keeps the text after the last "SW". For example, "ABC_SW1.2" splits into "ABC_"
                // and "1.2" and gives "1.2". "ABCSW" gives "ABC", because split drops trailing
                // empty parts, and a display without "SW" is returned whole.
                if (display.indexOf("SW") > -1)
                {
                    String[] displayParts = display.split("SW");
                    display = displayParts[displayParts.length-1];
                    Log.d(TAG,"Build display contain SW it will be: "+display);

                }
                value =  display;

                break;
            case "IPListAddress":
                // The JSON array is returned as its text form, such as
                // [{"ip":"…","name":"wlan0"}].
                value = getIPListAddress().toString();
                break;
            case "MACListAddress":
                value = getMacListAddr().toString();
                break;

            case "NATIVE_APPS":
                value = AppManager.getInstalledJSONApps(activity);
                break;
            case "GLOBAL_SEARCH_DATA":
                value = activity.mSearchData;
                // the search data is handed out only once
                activity.mSearchData = null;
                break;
            case "CURRENT_PLATFORM":
            case "platform":
                value = mPlatform;
                break;
            case "STB_model":
                value = Build.MODEL;
                break;
            case "APK_VERSION":
                try {
                    // versionName of this app's own package; a lookup failure falls back to "{}",
                    // like an unknown key.
                    value = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    value = "{}";
                }
                break;
            case "UI_DIR":
                value = LocalStorage.getString("UI_DIR");
                break;
            case "TV_MANAGER_ALIVE":
                // Reported as "YES" or "NO" rather than a boolean string.
                value = TVManager.isInitialized() ? "YES" : "NO";
                break;
            case "CHANNELS_READY":
                value = String.valueOf(activity.isChannelsReady());
                break;
            case "BACKEND":
                value = LocalStorage.getString("BACKEND");
                break;
            case "ANALYTICS_ENABLED":
                // Reported as "1" or "0".
                value = LocalStorage.getBoolean("ANALYTICS_ENABLED") ? "1" : "0";
                break;
            case "BATTERY_LEVEL":
                value = String.valueOf(activity.batteryLevel);
                break;
            default:
                value = "{}";
        }

        return value;
    }

    /**
     * param is ignored; this overload exists so JavaScript can call the method with two arguments.
     */
    @JavascriptInterface
    public String getValueByName(String key, String param) {
        return getValueByName(key);
    }

    /**
     * The comparison is case-sensitive, so "TRUE" turns native navigation off.
     */
    @JavascriptInterface
    public void setNativeWebViewNavigation(String value) {
        useNativeWebViewNavigation = value.equals("true");
    }

    @JavascriptInterface
    public void setInterceptLoadRequest(String value) {
        interceptLoadRequest = value.equals("true");
    }

    /**
     * A null object is ignored. Backslashes are escaped before quotes so that the backslash added
     * for a quote is not doubled: a'b becomes a\'b and a\b becomes a\\b. The load is posted to the
     * UI thread because WebView methods must run there.
     */
    public void dispatch(JSONObject object) {
        if (object != null) {
            // escape for the single-quoted JavaScript string literal
            String payload = object.toString().replace("\\", "\\\\").replace("'", "\\'");
            Runnable dispatch = () -> mainWebView.loadUrl("javascript:NativeBridge.dispatch('" + payload + "')");
            runOnUiThread(dispatch);
        }
    }

    /**
     * Same escaping and posting as dispatch, aimed at any given WebView instead of mainWebView.
     */
    public void dispatchOnWebView(JSONObject object, WebView webView) {
        if (object != null) {
            // escape for the single-quoted JavaScript string literal
            String payload = object.toString().replace("\\", "\\\\").replace("'", "\\'");
            Runnable dispatch = () -> webView.loadUrl("javascript:NativeBridge.dispatch('" + payload + "')");
            runOnUiThread(dispatch);
        }
    }

    /**
     * Key events are dropped while mainWebView is hidden, for example after loadPageOnSecondary.
     * The visibility is read on the calling thread.
     */
    public void dispatchKeyEvent(JSONObject object) {

        boolean isMainWebViewVisible = mainWebView.getVisibility() == View.VISIBLE;

        if (isMainWebViewVisible) {
            dispatchOnWebView(object, mainWebView);
        }
    }

    /**
     * Sends the event {"name": eventName} with no data to mainWebView.
     */
    @JavascriptInterface
    public void dispatchEventName(String eventName) {
        JSONObject event = new JSONObject();

        try {
            event.put("name", eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dispatch(event);

    }

    /**
     * Wraps data under "data"; with org.json, a null data removes the key, so the event then
     * carries only its name.
     */
    @JavascriptInterface
    public void dispatchEventName(String eventName, JSONObject data) {
        JSONObject event = new JSONObject();

        try {
            event.put("name", eventName);
            event.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dispatch(event);

    }

    /**
     * Builds {"name": eventName, "data": {paramName: paramValue}}. If paramName is null, data.put
     * throws and the remaining puts are skipped, so the event is still sent with only its name.
     */
    public void dispatchEventName(String eventName, String paramName, String paramValue) {
        JSONObject event = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            event.put("name", eventName);
            data.put(paramName, paramValue);
            event.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dispatch(event);
    }

    /**
     * Lists every interface that reports a hardware address as {"mac", "name"}; interfaces without
     * one, such as loopback, are skipped. Any exception stops the scan and returns the entries
     * collected so far.
     */
    public static JSONArray getMacListAddr() {
        JSONArray macListAddr = new JSONArray();
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                } else {

                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF avoids sign extension: byte -1 gives "ff" rather than
                        // "ffffffff", and a byte of 10 gives "a", which is then padded to "0a".
                        String hex = Integer.toHexString(b & 0x0FF);
                        if (hex.length() == 1) {
                            hex = "0" + hex;
                        }
                        mac.append(hex + ":");
                    }

                    // Removes the trailing colon, so bytes 0x0A, 0xFF become "0a:ff"; an empty
                    // address leaves an empty string.
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }


                    String macAddress = mac.toString();
                    JSONObject entry = new JSONObject();
                    entry.put("mac", macAddress);
                    entry.put("name", nif.getName());

                    macListAddr.put(entry);

                }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macListAddr;
    }

    /**
     * Returns the host address of the first non-loopback IPv4 address, in the interface order the
     * system reports. Returns null when there is none or when enumeration fails.
     */
    public static String getIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                // first non-loopback IPv4 address wins
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();

                    }


                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Two passes. The first returns an interface displayed as "eth0" when it is up; otherwise the
     * second returns the first interface that has a non-loopback IPv4 address. Returns null when
     * neither pass matches or enumeration fails.
     */
    public static NetworkInterface getConnectedInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            // prefer the wired interface when it is up
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                if (iface.getDisplayName().equalsIgnoreCase("eth0") && iface.isUp()) {
                    Log.d(TAG, "isUp true");
                    return iface;
                }
            }

            // The first loop used up the enumeration, so a fresh one is needed for the second
            // pass.
            interfaces = NetworkInterface.getNetworkInterfaces();
            NetworkInterface iface;
            while (interfaces.hasMoreElements()) {
                iface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return iface;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getIPAddress, this collects every non-loopback IPv4 address as {"ip", "name"}, so an
     * interface with two such addresses contributes two entries. A SocketException returns
     * whatever was collected before it.
     */
    public static JSONArray getIPListAddress() {
        JSONArray listAddress = new JSONArray();

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {

                        JSONObject entry = new JSONObject();
                        try {
                            entry.put("ip", addr.getHostAddress());
                            entry.put("name", iface.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        listAddress.put(entry);
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }


        return listAddress;
    }


    /**
     * Reads Settings.Secure.ANDROID_ID through the application context; any failure returns the
     * initial empty string.
     */
    public String getAndroidDeviceID() {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(MyApplication.sharedInstance.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return android_id;
    }

    /**
     * Runs the task immediately when already on the main thread and otherwise posts it. Because of
     * this, callers off the main thread return before the work is done, and tasks posted from
     * several calls run in posting order.
     */
    protected static void runOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    /**
     * Expects {"data": "<html…>"}; a missing "data" field throws before anything is written. The
     * HTML is written on the calling thread to redirect.html in the app's files directory,
     * replacing any earlier copy, and then loaded from there into mainWebView on the UI thread.
     */
    @JavascriptInterface
    public void loadHTMLText(String data) {


        try {
            JSONObject jsonObject = new JSONObject(data);


            String htmlData = jsonObject.getString("data");
            Log.d(TAG, "loadHTMLText: " + data);

            File fileHTML = activity.getFilesDir();

            fileHTML = new File(fileHTML, "redirect.html");

            Log.d(TAG, "Writing in :" + fileHTML.getAbsolutePath());
            try (FileOutputStream stream = new FileOutputStream(fileHTML)) {
                stream.write(htmlData.getBytes());
            }

            final File finalResult = fileHTML;
            Runnable loadUrl = () -> {

                // Checked inside the runnable because the load happens later, on the UI thread.
                if (mainWebView == null) return;
                Log.d(TAG, "now loading the file");
                mainWebView.loadUrl("file://" + finalResult.getAbsolutePath());
            };

            runOnUiThread(loadUrl);

        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the WebView's original URL; nothing happens when mainWebView or that URL is null.
     */
    @JavascriptInterface
    public void refreshBrowser() {
        Runnable loadUrl = () -> {

            if (mainWebView == null) return;
            String url = mainWebView.getOriginalUrl();
            if (url != null) {
                mainWebView.loadUrl(url);
            }
        };

        runOnUiThread(loadUrl);
    }

    /**
     * Checks only coarse location permission.
     */
    @JavascriptInterface
    public boolean isPermissionGranted() {

        if (ContextCompat.checkSelfPermission(activity,
                ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * Uses request code 100, so the result comes back through the activity's permission callback
     * with that code.
     */
    @JavascriptInterface
    public void askForPermission() {
        ActivityCompat
                .requestPermissions(activity,
                        new String[]{
                                ACCESS_COARSE_LOCATION},
                        100);
    }

    /**
     * Opens the system location settings screen directly from the calling thread, without
     * runOnUiThread.
     */
    @JavascriptInterface
    public void askForLocationPermission() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * Targets one fixed activity in another package through the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is required; when that activity is not installed, the call does
     * nothing.
     */
    @JavascriptInterface
    public void openPairingUI() {
        Runnable launchPackage = () -> {
            ComponentName cn = new ComponentName("com.technicolor.tv.remotepairing", "com.technicolor.tv.remotepairing.RemotePairingActivity");
            Intent intent = new Intent().setComponent(cn).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        };

        runOnUiThread(launchPackage);

    }

    /**
     * Builds exactly the same intent as openPairingUI.
     */
    @JavascriptInterface
    public void openPairingUIArabic() {
        Runnable launchPackage = () -> {
            ComponentName cn = new ComponentName("com.technicolor.tv.remotepairing",
                    "com.technicolor.tv.remotepairing.RemotePairingActivity");
            Intent intent = new Intent().setComponent(cn).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        };

        runOnUiThread(launchPackage);

    }


    /**
     * The cast to HomeView relies on the isHomeViewActive check that precedes it.
     */
    @JavascriptInterface
    public void hideFullScreenImage() {
        runOnUiThread(() -> {
            if (MyApplication.sharedInstance.isHomeViewActive()) {
                HomeView homeView = (HomeView) getActiveView();
                homeView.hideFullScreenImage();
            }
        });

    }


    /**
     * As in hideFullScreenImage, the home view must be the active one for the cast to hold.
     */
    @JavascriptInterface
    public void displayFullScreenImage() {
        runOnUiThread(() -> {

            if (MyApplication.sharedInstance.isHomeViewActive()) {
                HomeView homeView = (HomeView) getActiveView();
                homeView.displayFullScreenImage();
            }
        });

    }



    /**
     * The launch intent is null when the package is not installed or has no launch entry, and then
     * nothing is started.
     */
    @JavascriptInterface
    public void openNativeApp(String thePackageToLaunch) {

        Runnable callOpenNativeApp = () -> {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(thePackageToLaunch);
            if (launchIntent != null) {
                activity.startActivity(launchIntent);//null pointer check in case package name was not found
            }
        };

        runOnUiThread(callOpenNativeApp);
    }

    /**
     * Lists all launcher activities, sorts them by display label, and starts the first one
     * belonging to the package. When a package has several launcher entries, the one with the
     * alphabetically first label wins, and no match starts nothing.
     */
    @JavascriptInterface
    public void openNativeAppEx(String thePackageToLaunch) {

        Runnable callOpenNativeApp = () -> {


            PackageManager packageManager = activity.getPackageManager();
            Intent intentToFilter = new Intent(Intent.ACTION_MAIN, null);
            intentToFilter.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launchables = packageManager.queryIntentActivities(intentToFilter, 0);

            launchables.sort(new ResolveInfo.DisplayNameComparator(packageManager));

            Log.d("launchables",  launchables.toString());

            for (ResolveInfo launchable : launchables) {
                if (launchable.activityInfo.packageName.equals(thePackageToLaunch)) {
                    activity.startActivity(new Intent(intentToFilter).setComponent(new ComponentName(
                            thePackageToLaunch, launchable.activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                }
            }

        };

        runOnUiThread(callOpenNativeApp);
    }

    /**
     * Tries the market: scheme first; if no app handles it, it falls back to the store's web page
     * for the same package ID.
     */
    @JavascriptInterface
    public void openStoreApp(String packageId){
        Runnable openStoreApp = () -> {
            try {
                activity.getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageId)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (android.content.ActivityNotFoundException anfe) {
                activity.getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageId)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        runOnUiThread(openStoreApp);
    }

    /**
     * Starts an explicit package and class pair, ignoring the failure when that component does not
     * exist.
     */
    @JavascriptInterface
    public void openNativeApp(String thePackageToLaunch, String theClassName) {

        Runnable callOpenNativeApp = () -> {
            ComponentName cn = new ComponentName(thePackageToLaunch, theClassName);
            Intent intent = new Intent().setComponent(cn).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        };

        runOnUiThread(callOpenNativeApp);
    }

    /**
     * Started from the activity itself, so no NEW_TASK flag is needed; a link that no app handles
     * is silently ignored.
     */
    @JavascriptInterface
    public void openDeepLink(String deepLink){
        Runnable callOpenDeepLink = () -> {
            try {
                Uri deepLinkUri = Uri.parse(deepLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, deepLinkUri);
                activity.startActivity(intent);
            }catch (ActivityNotFoundException ignored){
            }
        };
        runOnUiThread(callOpenDeepLink);
    }

    /**
     * Adds a "source" extra of "1" and clears the target task before starting it.
     */
    @JavascriptInterface
    public void openNetflix(String url) {
        runOnUiThread(() -> {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.putExtra("source", "1");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.getApplicationContext().startActivity(i);
        });
    }

    /**
     * Converts bytes to whole gibibytes with truncating integer division. For example,
     * 5,000,000,000 / 1,048,576 = 4768, and 4768 / 1024 = 4, giving "4"; anything under 1 GiB
     * gives "0".
     */
    @JavascriptInterface
    public String formatSize(long size) {
        return "" + size / (1024 * 1024) / 1024;
    }


    @JavascriptInterface
    public void showNativeLoader() {
        runOnUiThread(
                () -> activity.splashContainer.setVisibility(View.VISIBLE)
        );
    }

    /**
     * Hides the splash after a fixed 2-second delay, whereas hideNativeLoaderNow hides it as soon
     * as the UI thread runs the task.
     */
    @JavascriptInterface
    public void hideNativeLoader() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> activity.splashContainer.setVisibility(View.GONE), 2000);
    }

    @JavascriptInterface
    public void hideNativeLoaderNow() {
        runOnUiThread(() -> {
            // Guards against a missing activity or splash container before hiding it.
            if(activity == null || activity.splashContainer == null) return;
            activity.splashContainer.setVisibility(View.GONE);
        });
    }

    @JavascriptInterface
    public void setAuthToken(String authToken) {
        this.accessToken = authToken;
    }


    /**
     * Delegates entirely to the content manager's guest check.
     */
    public boolean isGuest() {
        return BackendProxy.getInstance().mContentManager.checkIfGuestBool();
    }

    /**
     * Only asks JavaScript to stop playback, through a "STOP_PLAYER" event.
     */
    public void stopPlayer() {
        dispatchEventName("STOP_PLAYER");
    }

    public void setDetailsData(JSONObject jsonObject) {
        this.detailsData = jsonObject;
    }

    public void setFavoritesRowIndex(int index) {
        this.favoritesRowIndex = index;
    }

    @JavascriptInterface
    public int getFavoritesRowIndex() {
        return this.favoritesRowIndex;
    }

    /**
     * String.valueOf turns a detailsData that was never set into the text "null".
     */
    @JavascriptInterface
    public String getCurrentData() {
        return String.valueOf(detailsData);
    }

    /**
     * Forwards the section name only while the home view is active.
     */
    @JavascriptInterface
    public void updateBootSection(String sectionName) {
        runOnUiThread(() -> {
            if (MyApplication.sharedInstance.isHomeViewActive()) {
                HomeView homeView = (HomeView) getActiveView();
                homeView.updateBootSection(sectionName);
            }
        });
    }

    /**
     * Builds the "view all" payload from the service. Zero numbers and null or empty strings are
     * left out, so JavaScript sees a missing key rather than 0 or "". The data is stored before
     * "VIEW_ALL" is fired, so getCurrentData already returns it when the script reacts.
     */
    public void onViewAll(UniverseListService currentService, int cellWidth, int cellHeight) {

        JSONObject details = new JSONObject();

        if (!Tools.isNullOrEmpty(currentService.id)) {
            JSONHelper.put(details, "id", currentService.id);
        }

        if (!Tools.isNullOrEmpty(currentService.type)) {
            JSONHelper.put(details, "type", currentService.type);
        }

        if (currentService.numberOfColumns != 0) {
            JSONHelper.put(details, "numberOfColumns", currentService.numberOfColumns);
        }

        if (!Tools.isNullOrEmpty(currentService.name)) {
            JSONHelper.put(details, "name", currentService.name);
        }

        if (currentService.localization != null) {
            JSONHelper.put(details, "localization", currentService.localization);
        }

        if (currentService.innerCellHeight != 0) {
            JSONHelper.put(details, "innerCellHeight", currentService.innerCellHeight);
        }

        if (currentService.innerCellWidth != 0) {
            JSONHelper.put(details, "innerCellWidth", currentService.innerCellWidth);
        }

        // With no fullDataArray, the visible dataArray is used as the full list too, so both keys
        // can carry the same array.
        if (currentService.fullDataArray != null) {
            JSONHelper.put(details, "fullDataArray", currentService.fullDataArray);
        }else if (currentService.dataArray != null){
            JSONHelper.put(details, "fullDataArray", currentService.dataArray);
        }

        if (currentService.dataArray != null) {
            JSONHelper.put(details, "dataArray", currentService.dataArray);
        }

        if (currentService.total != 0) {
            JSONHelper.put(details, "total", currentService.total);
        }

        if (cellHeight != 0) {
            JSONHelper.put(details, "cellHeight", cellHeight);
        }

        if (cellWidth != 0) {
            JSONHelper.put(details, "cellWidth", cellWidth);
        }


        // While the VOD view is on top, its submenu's category ID and genre name are added, as
        // empty strings when absent.
        if (MyApplication.sharedInstance.isVodViewActive()){
            VodView vodView = (VodView)MyApplication.sharedInstance.getTopView();
            JSONObject subMenuData = vodView.getSubMenuData();
            JSONHelper.put(details, "categoryId", subMenuData.optString("categoryId"));
            JSONHelper.put(details, "genreName", subMenuData.optString("genreName"));

        }

        setDetailsData(details);
        dispatchEventName("VIEW_ALL");

    }

    /**
     * Sends {"name":"logFirebaseEvent","data":{"event": eventName}} to the page.
     */
    public void logFirebaseEvent(String eventName) {
        dispatchEventName("logFirebaseEvent", "event", eventName);
    }

    /**
     * A null content skips logging. A null service or forcedLocation removes that key from the
     * data, and a missing contentType is sent as "".
     */
    public void logContentClicked(JSONObject content, JSONObject service, String forcedLocation) {
        if(content == null) return;
        JSONObject data = new JSONObject();

        JSONObject jsonContent = new JSONObject();
        try {
            jsonContent.put("id", Tools.getId(content));
            jsonContent.put("contentType", content.optString("contentType"));
            data.put("content", jsonContent);
            data.put("service", service);
            data.put("forcedLocation", forcedLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchEventName("logContentClicked", data);
    }

    /**
     * Tries to refresh only the "resume_viewing" row; when updateRow returns false, all home
     * services are rebuilt. Nothing happens unless a HomeView is active.
     */
    @JavascriptInterface
    public void reloadResumeViewingRow() {
        runOnUiThread(() -> {
            if (getActiveView() instanceof HomeView && !((HomeView) getActiveView()).updateRow("resume_viewing")){
                // fallback we update the whole home view;
                ((HomeView) getActiveView()).initServicesNow();
            }
        });
    }

    /**
     * Set from JavaScript as JSON text and read natively through getCurrentUniverse.
     */
    private JSONObject currentUniverse;

    @JavascriptInterface
    public void setCurrentUniverse(String currentUniverse) {
        this.currentUniverse = JSONHelper.parse(currentUniverse);
    }

    public JSONObject getCurrentUniverse() {
        return currentUniverse;
    }


    public JSONArray getMessagesList() {
        return messagesList;
    }

    /**
     * Builds the header on the UI thread.
     */
    @JavascriptInterface
    public void buildHeader() {
        runOnUiThread(() -> appHeader.buildView());
    }

    /**
     * Runs on the calling thread, like hideHeader, rather than being posted.
     */
    @JavascriptInterface
    public void setupHeader(){
        appHeader.setupHeader();
    }

    @JavascriptInterface
    public void showHeaderSelectedIndex(){
        runOnUiThread(() -> appHeader.showSelectedIndex());
    }

    @JavascriptInterface
    public void hideHeader(){
        appHeader.setVisibilityGone(true);
    }

    /**
     * Makes the header visible again and restores its selected index in one UI-thread task.
     */
    @JavascriptInterface
    public void showHeader(){
        runOnUiThread(() -> {
            appHeader.setVisibilityGone(false);
            appHeader.showSelectedIndex();
        });
    }


    /**
     * With the kids header, the first back press moves focus to kidsCell and a second one sends an
     * "EXIT" event to the page. With the normal header, exit goes through setValueByName, which
     * ends the process. Neither branch acts when no header is selected.
     */
    public void handleHeaderBack() {
        AppHeaderSub selectedHeader = appHeader.getSelectedHeader();
        if (appHeader.isNormalHeaderSelected()) {
            AppHeaderNormal appHeaderNormal = (AppHeaderNormal) selectedHeader;
            if (appHeaderNormal != null){
                // back on the focused "home" menu item exits, otherwise focus returns to the first menu item
                if (appHeaderNormal.focusedComponent == appHeaderNormal.menuListView
                        && appHeaderNormal.menuListView.focusedComponent != null
                        && appHeaderNormal.menuListView.focusedComponent.data != null
                        && appHeaderNormal.menuListView.focusedComponent.data.optString("id").equalsIgnoreCase("home")) {
                    instance.setValueByName("EXIT", "");
                } else {
                    appHeaderNormal.setFocusedComponentWith(appHeaderNormal.menuListView);
                    appHeaderNormal.menuListView.scrollToIndex(0);
                }
            }
        } else if (appHeader.isKidsHeaderSelected()) {
            AppHeaderKids appHeaderKids = (AppHeaderKids) selectedHeader;
            if (appHeaderKids != null){
                if (appHeaderKids.focusedComponent == appHeaderKids.kidsCell) {
                    instance.dispatchEventName("EXIT");
                } else {
                    appHeaderKids.setFocusedComponentWith(appHeaderKids.kidsCell);
                }
            }
        }
    }

    /**
     * Always returns the constant "{}".
     */
    @JavascriptInterface
    public String  getEvent() {
        return "{}";
    }
}
