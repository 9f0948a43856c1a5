/*
 * Hosts a full-screen WebView that loads a bundled HTML app from assets and wires it to native
 * playback: one shared TvView for live, VOD and RTSP streams, three PrestoPlayerEx views for the
 * main, background and picture-in-picture players, and several Java objects exposed to JavaScript.
 * Remote-control keys are turned into DOM-style key codes and sent to the page as JSON
 * keyDown/keyUp events through Utility.instance. Lifecycle, network, volume, channel-scan and
 * search-launch changes also reach the page as named events. Receivers are registered in onStart
 * and unregistered in onStop, and while stopped the activity holds a wake lock and a Wi-Fi lock
 * until onResume.
 */
package com.mivanix.orbitnow;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.tv.TvView;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.middleware.AnalyticsWebInterface;
import com.mivanix.orbitnow.middleware.AppManager;
import com.mivanix.orbitnow.middleware.ContentResolverManager;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.middleware.NetworkManager;
import com.mivanix.orbitnow.middleware.OTTPlayer;
import com.mivanix.orbitnow.middleware.PIPPlayer;
import com.mivanix.orbitnow.middleware.Recorder;
import com.mivanix.orbitnow.middleware.TVManager;
import com.mivanix.orbitnow.middleware.TVPlayer;
import com.mivanix.orbitnow.middleware.ThirdPartyManager;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.middleware.VODPlayer;
import com.mivanix.orbitnow.middleware.receivers.ScreenReceiver;
import com.mivanix.orbitnow.model.SearchableContentModel;
import com.mivanix.orbitnow.sqlight.SearchableSqlightClient;
import com.mivanix.orbitnow.utils.FontManager;
import com.mivanix.orbitnow.utils.Logger;
import com.mivanix.player.PrestoPlayerEx;
import com.mivanix.player.RTSPClientManager;
import com.lanbevio.core.components.AppHeader;
import com.lanbevio.core.components.UIComponent;
import com.ixnenex.network.UpdateManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Static, so it outlives this activity instance; onDestroy fills it with the WebView's saved
     * state, and onCreate only logs it.
     */
    private static Bundle saveBundle = null;
    /**
     * Set to the live WebView in onDestroy; onCreate builds and configures a new WebView only
     * while this is null, and otherwise reuses it.
     */
    private WebView mainWebView = null;
    public FrameLayout container;
    public FrameLayout splashContainer;
    public FrameLayout backgroundPlayerContainer;
    public FrameLayout appHeaderContainer;
    /**
     * Gets CONNECTIVITY_ACTION in onCreate and is used in onStart to register networkManager.
     */
    IntentFilter networkFilter = new IntentFilter();

    private WebView mMainWebView;
    private UIComponent mNativeView;
    private FrameLayout mWebViewContainer;
    private FrameLayout mNativeViewContainer;
    private UpdateManager updateManager;
    Utility jsInterface;
    public AppHeader appHeader;
    private NetworkManager networkManager;
    /**
     * Wall-clock time in milliseconds of the last forwarded key-down or of any key-up;
     * dispatchKeyEvent drops key-downs that come within 50 ms of it.
     */
    private long mLastKeyDown = 0;
    public boolean isChannelsReady() {
        return bChannelsReady;
    }

    /**
     * Set to true by scanChangeReceiver when a scan reports "complete"; nothing in this class sets
     * it back to false.
     */
    public boolean bChannelsReady = false;

    public SplashView splashView;
    SettingsContentObserver mContentObserver;
    public int batteryLevel = 99;
    /**
     * Each secretKey field holds the digits its sequence has matched so far ("1", "14", "142").
     * Only MENU starts a sequence, and a wrong key sets the field to null.
     */
    public String secretKey = "";
    public String secretKeyInstall = "";
    public String secretKeyDownload = "";
    public String secretKeyDeveloper = "";
    private BroadcastReceiver screenReceiver;
    /**
     * JSON string of the search target found at launch by handleGlobalSearchEvent; it is null when
     * the launch intent did not resolve to a searchable row.
     */
    public String mSearchData = null;

    /**
     * Saves the WebView state and detaches the views before teardown, so the state is captured
     * while the WebView still holds its page.
     */
    @Override
    public void onDestroy() {
        Log.e("!!!!!", "onDestroy");

        saveBundle = new Bundle();
        mMainWebView.saveState(saveBundle);

        mainWebView = mMainWebView;

        // Removing the views detaches the WebView from this activity's layout, so the same WebView
        // object can later be added to another container.
        mWebViewContainer.removeAllViews();
        mNativeViewContainer.removeAllViews();

        ContentResolver resolver = this.getApplicationContext().getContentResolver();
        // Pairs with the registration at the end of onCreate; without it the observer would keep
        // firing into a destroyed activity.
        resolver.unregisterContentObserver(mContentObserver);
        MyApplication app = MyApplication.sharedInstance;
        app.endYouboraSession();

        super.onDestroy();
    }

    /**
     * WebView.saveState writes the WebView's back/forward history into the bundle the system keeps
     * for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        this.mMainWebView.saveState(outState);
        super.onSaveInstanceState(outState);
        Log.e("!!!!!", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("!!!!!", "onRestoreInstanceState");

    }

    /**
     * Left empty so Back never finishes the activity; when native navigation is off,
     * dispatchKeyEvent sends Back to the page as key code 46.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Setup order matters here: the window feature is requested before setContentView, views are
     * found only after it, and every JavaScript interface is added before loadUrl so the page sees
     * them when it first loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("!!!!!", "onCreate " + savedInstanceState);
        super.onCreate(savedInstanceState);

        LocalStorage.initialize(this);
        FontManager.loadFonts(this);

        // Configures a fresh WebView only when mainWebView is null; otherwise that existing
        // WebView is reused as is.
        if (mainWebView == null) {
            mMainWebView = new WebView(this);
            // Remote debugging of web contents is turned on only when the app is built with the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mMainWebView, true);
            mMainWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mMainWebView.setWebChromeClient(new WebChromeClient());
            WebSettings webSettings = mMainWebView.getSettings();

            webSettings.setJavaScriptEnabled(true);

            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setDomStorageEnabled(true);

            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            // Together with clearCache(true) below, this makes the page read its assets fresh
            // instead of from cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mMainWebView = mainWebView ;
        }

        mNativeView = new UIComponent(this);
        updateManager = new UpdateManager(this);
        ThirdPartyManager.initialize(this);
        ThirdPartyManager.getRecommendableChannels();

        screenReceiver = new ScreenReceiver();

        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//make this activity full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        OTTPlayer backgroundOTTPlayer = new OTTPlayer();
        OTTPlayer ottPlayer = new OTTPlayer();
        PIPPlayer pipPlayer = new PIPPlayer();

        // This single TvView is shared by TVPlayer, VODPlayer, RTSPClientManager and TVManager, so
        // every native stream renders into the same surface.
        TvView mTvView = new TvView(this);
        mTvView.setStreamVolume(1.0f);
        mWebViewContainer = findViewById(R.id.webViewContainer);
        FrameLayout tvViewContainer = findViewById(R.id.tvViewsContainer);
        mNativeViewContainer = findViewById(R.id.nativeViewContainer);

        tvViewContainer.addView(mTvView);

        // The RTSP manager keeps a reference to this activity; VODPlayer is given the same
        // instance further down.
        RTSPClientManager rtspClientMgr = new RTSPClientManager(mTvView, TVManager.inputId);
        rtspClientMgr.mActivity = this;
        TVManager.rtspClientMgr = rtspClientMgr;

        mMainWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMainWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebViewContainer.addView(mMainWebView);

        mNativeView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNativeViewContainer.addView(mNativeView);

        appHeader = new AppHeader(this);
        // The header is a fixed 175 dp wide strip that fills the container's height, and it stays
        // hidden until something else shows it.
        appHeader.setLayoutParams(new FrameLayout.LayoutParams(Tools.dpToPx(175), ViewGroup.LayoutParams.MATCH_PARENT));
        appHeaderContainer = findViewById(R.id.appHeaderContainer);
        appHeaderContainer.addView(appHeader);

        appHeader.setHidden(true);

        ContentResolverManager crm = new ContentResolverManager().init();
        jsInterface = new Utility(this);
        jsInterface.mainWebView = mMainWebView;
        jsInterface.nativeView = mNativeView;
        jsInterface.appHeader = appHeader;

        jsInterface.crm = crm;

        // Registration order against loadUrl matters: objects added after a page has loaded do not
        // appear to it until the next load.
        mMainWebView.addJavascriptInterface(pipPlayer, "pipPlayer");
        // One Utility object is exposed under three names, so page code can reach the same Java
        // methods as SOP, Utility or AndroidTCL.
        mMainWebView.addJavascriptInterface(jsInterface, "SOP");
        mMainWebView.addJavascriptInterface(jsInterface, "Utility");
        mMainWebView.addJavascriptInterface(jsInterface, "AndroidTCL");
        mMainWebView.addJavascriptInterface(ottPlayer, "ottPlayer");
        mMainWebView.addJavascriptInterface(backgroundOTTPlayer, "backgroundOttPlayer");
        mMainWebView.addJavascriptInterface(crm, "crm");
        mMainWebView.addJavascriptInterface(new AnalyticsWebInterface(this), "AnalyticsWebInterface");
        // TVPlayer's constructor sets the TvView's callback (VIDEO_AVAILABLE and TV_VIEW_VIDEO_READY)
        TVPlayer.tvPlayer = new TVPlayer(mTvView, TVManager.inputId);
        mMainWebView.addJavascriptInterface(TVPlayer.tvPlayer, "tvPlayer");
        mMainWebView.addJavascriptInterface(Recorder.sharedInstance().init(this), "recorder");
        TVPlayer.vodPlayer = new VODPlayer(mTvView, TVManager.inputId);
        TVPlayer.vodPlayer.rtspClientMgr = rtspClientMgr;
        mMainWebView.addJavascriptInterface(TVPlayer.vodPlayer, "vodPlayer");
        mMainWebView.clearCache(true);


        if (saveBundle != null) {
            Log.e("!!!!!", "restore save bundle");
            Log.e("!!!!!", saveBundle.toString());
        }
        Log.e("!!!!!", "load full app");

        // Loads the web UI from the APK's assets; all the JavaScript bridges above are already
        // registered at this point.
        mMainWebView.loadUrl("file:///android_asset/EPG/index.html");


        // Three player views: the main one in player_container, a background one, and a
        // picture-in-picture one. Each is passed to both Utility and its bridge object (OTTPlayer
        // or PIPPlayer).
        PrestoPlayerEx prestoPlayer = new PrestoPlayerEx(this);
        PrestoPlayerEx prestoPlayerBackground = new PrestoPlayerEx(this);
        PrestoPlayerEx pipPlayerEx = new PrestoPlayerEx(this);

        container = findViewById(R.id.player_container);
        backgroundPlayerContainer = findViewById(R.id.background_player_container);
        FrameLayout pipPlayerContainer = findViewById(R.id.pip_player_container);

        container.addView(prestoPlayer);
        backgroundPlayerContainer.addView(prestoPlayerBackground);
        pipPlayerContainer.addView(pipPlayerEx);

        jsInterface.mOTTPlayer = prestoPlayer;
        jsInterface.mBackgroundOTTPlayer = prestoPlayerBackground;
        jsInterface.mPipPlayer = pipPlayerEx;

        TVManager.initialize(this, mTvView);

        jsInterface.mOTTPlayerContainer = container;
        ottPlayer.mOTTPlayer = prestoPlayer;
        ottPlayer.mOTTPlayerContainer = container;

        backgroundOTTPlayer.mOTTPlayer = prestoPlayerBackground;
        backgroundOTTPlayer.mOTTPlayerContainer = backgroundPlayerContainer;

        pipPlayer.mPipPlayer = pipPlayerEx;

        // Chained assignment, so TVManager's live view and VOD view are the same TvView.
        TVManager.mVodView = TVManager.mTvView = mTvView;

        mTvView.setVisibility(View.VISIBLE);

        // Turns connectivity changes into page events. When connected, a Wi-Fi network sends
        // onWifiConnectSuccess, Ethernet sends onCablePlugged, and any other network type sends
        // nothing. When disconnected, it sends onNetworkDisconnect.
        networkManager = new NetworkManager(networkState -> {
            Log.d("AMEN", "onChange : " + networkState);

            ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            if (networkState) {
                if (cm != null) {
                    if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        Utility.instance.dispatchEventName("onWifiConnectSuccess");
                    } else if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET) {
                        Utility.instance.dispatchEventName("onCablePlugged");
                    }
                }
            } else {
                Utility.instance.dispatchEventName("onNetworkDisconnect");
            }
        });
        NetworkManager.initialize(this);
        jsInterface.mNetworkManager = networkManager;
        // Adds the action only; networkManager starts receiving it when onStart registers it with
        // this filter.
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkManager.checkNetwork();

        isStoragePermissionGranted();

        // The splash view sits in its own container above the other layers that onCreate fills.
        splashView = new SplashView(MainActivity.this);

        splashContainer = findViewById(R.id.splashContainer);
        splashContainer.addView(splashView);

        // Watches all of Settings.System, descendant URIs included, so any system-setting change
        // makes the observer report the current music volume.
        mContentObserver = new SettingsContentObserver(this, new Handler());
        this.getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mContentObserver);

        // Hides the native loader at once only on the path where an existing WebView was reused.
        if(mainWebView != null){
            Utility.instance.hideNativeLoaderNow();
        }

        // A null intent makes the handler read getIntent(), so a search launch that created the
        // activity is processed and its JSON is kept in mSearchData.
        handleGlobalSearchEvent(null,true);


        startSearchableDataLoading();


    }

    /**
     * Starts the searchable-content manager's loading once onCreate has finished setting up the
     * bridges.
     */
    private void startSearchableDataLoading() {
        BackendProxy.getInstance().mSearchableContentManager.startSearchableDataLoading(10,0,false,null);
    }

    /**
     * Handles a launch from a search result. When the intent's data string contains
     * "searchable_table", the URI's last path segment is used as a row id. For example, a URI
     * ending in /42 looks up row "42", and a live row sends
     * {"contentId":…,"contentType":"CHANNEL"} while a non-live row sends "VOD". The flag decides
     * whether that JSON is also stored in mSearchData.
     */
    private void handleGlobalSearchEvent(Intent intent, boolean isForSearchProviderResp) {
        Logger.e("searchContent","head of  isSearchablContentCase");
       // Reset on every call, so the field ends up non-null only when this call finds a row and
       // the flag is true.
       this.mSearchData = null;
        String dataString;
        if(intent == null)
            intent = getIntent();

        if (intent != null) {
            String contentId;
            boolean isLive;
           Uri searchUri = intent.getData();
           if (searchUri != null) {
                dataString = intent.getDataString();
                Logger.e("searchContent", "host = " + dataString);
               if (dataString != null && dataString.contains("searchable_table")) {

                    // Stops without an event when no row matches the id.
                    SearchableContentModel searchableModel = SearchableSqlightClient.getRowById(searchUri.getLastPathSegment());
                    if(searchableModel == null)
                        return;
                    contentId = searchableModel.getContentId();
                    isLive = searchableModel.isLive();
                    Logger.e("searchContent", contentId);

                    // A null or empty content id sends no event.
                    if (!Tools.isNullOrEmpty(contentId)) {

                        JSONObject json = new JSONObject();
                        try {
                            json.put("contentId",contentId);
                            json.put("contentType", isLive ? "CHANNEL" :"VOD");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If either put fails, the event is still sent with whatever keys were
                        // added before the exception.
                        Utility.instance.dispatchEventName("LAST_SEARCHABLE_CONTENT_VERSION", json);
                        if(isForSearchProviderResp)
                            this.mSearchData = json.toString();
                    }
                }
            }
        }
    }

    /**
     * Returns true when write-external-storage is already granted. Otherwise it asks for it with
     * request code 1 and returns false at once, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission is granted");
            return true;
        } else {
            Log.v(TAG, "Permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
    }

    /**
     * Tells the page the app is pausing and stops the picture-in-picture player through Utility.
     */
    @Override
    protected void onPause () {

        super.onPause();
        Log.e("!!!!!", "onPause");
        Utility.instance.dispatchEventName("ON_PAUSE");
        Utility.instance.stopPipPlayer();
    }

    /**
     * Undoes the registrations made in onStart, then holds the CPU and Wi-Fi awake while the
     * activity is not visible; onResume releases both.
     */
    @Override
    protected void onStop () {

        super.onStop();
        Log.e("!!!!!", "onStop");
        unregisterReceiver(networkManager);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(scanChangeReceiver);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            // A partial wake lock keeps the CPU running with the screen off, and it releases
            // itself after 10 minutes (10 × 60 × 1000 ms) if onResume has not released it.
            wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wl.acquire(10 *60*1000L /*10 minutes*/);
            Log.d(TAG, "Acquired WakeLock");


            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // Created inside the PowerManager null check, so it is taken only when a wake lock
                // was also created. Unlike the wake lock, it has no timeout and stays held until
                // onResume.
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
                wifiLock.acquire();
                Log.d(TAG, "Acquired WifiLock");
            }
        }

    }
    /**
     * Wake lock from the last onStop; onResume releases it and sets it to null.
     */
    PowerManager.WakeLock wl;
    private WifiManager.WifiLock wifiLock;

    /**
     * Registers the screen on/off, channel-scan and connectivity receivers; onStop unregisters the
     * same three.
     */
    @Override
    protected void onStart () {

        super.onStart();

        // Register BroadcastReceiver for screen on/off
        IntentFilter  filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);

        // Register BroadcastReceiver to track channel scan status
        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction("com.technicolor.android.dtvscan.SCAN_STATUS");
        registerReceiver(scanChangeReceiver, scanFilter);
        registerReceiver(networkManager, networkFilter);


    }

    /**
     * Releases the locks taken in onStop, then tells the page it is visible again.
     */
    @Override
    protected void onResume () {

        super.onResume();
        if (wl != null) {
            // Checks isHeld before release because the timed wake lock may already have run out.
            if (wl.isHeld())
                wl.release();
            wl = null;
        }
        if(wifiLock != null){
            wifiLock.release();
            wifiLock = null;
        }
        Utility.instance.dispatchEventName("ON_RESUME");
    }

    /**
     * For every intent other than one that only brings the task to the front, the page gets
     * LAUNCH_HOME; search handling then runs with the flag false, so mSearchData is cleared.
     */
    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {

            //если это повторный запуск, а не возврат из другого приложения по BACK,
            // шлем событие чтобы вернутся в корень приложения
            Utility.instance.dispatchEventName("LAUNCH_HOME");
        }
        handleGlobalSearchEvent(intent,false);
    }

    /**
     * Only logs the outcome; a denied permission leads to no further action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }

    /**
     * Every key-down is first fed to the four key-sequence trackers. Unless
     * Utility.useNativeWebViewNavigation is set, the key is then converted and sent to the page,
     * and true is returned so no view handles the native event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.i(TAG, "event KeyCode" + event.getKeyCode());

        if(event.getAction() == KeyEvent.ACTION_DOWN){
            secretKey(event);
            secretKeyDownload(event);
            secretKeyInstall(event);
            secretKeyDeveloper(event);
        }

        if (Utility.useNativeWebViewNavigation) {
            return super.dispatchKeyEvent(event);
        }

        int mapKeyCode = event.getKeyCode();

        // Maps remote keys to DOM keyCode values: Enter/centre is 13, arrows are 37–40 and digits
        // 0–9 are 48–57. Back becomes 46, and any other key passes through with its Android code
        // unchanged.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mapKeyCode = 13;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mapKeyCode = 37;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mapKeyCode = 38;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mapKeyCode = 39;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mapKeyCode = 40;
                break;
            case KeyEvent.KEYCODE_0:
                mapKeyCode = 48;
                break;
            case KeyEvent.KEYCODE_1:
                mapKeyCode = 49;
                break;
            case KeyEvent.KEYCODE_2:
                mapKeyCode = 50;
                break;
            case KeyEvent.KEYCODE_3:
                mapKeyCode = 51;
                break;
            case KeyEvent.KEYCODE_4:
                mapKeyCode = 52;
                break;
            case KeyEvent.KEYCODE_5:
                mapKeyCode = 53;
                break;
            case KeyEvent.KEYCODE_6:
                mapKeyCode = 54;
                break;
            case KeyEvent.KEYCODE_7:
                mapKeyCode = 55;
                break;
            case KeyEvent.KEYCODE_8:
                mapKeyCode = 56;
                break;
            case KeyEvent.KEYCODE_9:
                mapKeyCode = 57;
                break;
            case KeyEvent.KEYCODE_BACK: {
                mapKeyCode = 46;
            }
        }

        // Drops key-down events that come too soon. A key-down is forwarded only if more than 50
        // ms have passed since the last forwarded key-down or any key-up. For example, a down at
        // 1000 ms is sent, a repeat at 1030 ms is dropped, an up at 1100 ms is sent, and a down at
        // 1140 ms is dropped.
        long now = new Date().getTime();
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN: {
                if (now - mLastKeyDown > 50) {
                    mLastKeyDown = now;

                    Logger.i(TAG, "onKeyDown: " + mapKeyCode);

                    JSONObject json = new JSONObject();
                    JSONObject data = new JSONObject();

                    try {
                        json.put("name", "keyDown");
                        data.put("keyCode", mapKeyCode);
                        json.put("data", data);

                        Utility.instance.dispatchKeyEvent(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            // Key-up is always forwarded, and it resets the timer so that a new press within 50 ms
            // of the release is ignored.
            case KeyEvent.ACTION_UP: {
                mLastKeyDown = now;

                JSONObject json = new JSONObject();
                JSONObject data = new JSONObject();

                try {
                    json.put("name", "keyUp");
                    data.put("keyCode", mapKeyCode);
                    json.put("data", data);

                    Utility.instance.dispatchKeyEvent(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also consumes actions other than down and up without forwarding them.
        return true;
    }

    /**
     * Listens for scan status broadcasts. Progress and channel count are only logged, and a
     * "complete" status (any letter case) marks the channels ready.
     */
    private final BroadcastReceiver scanChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status = null;
            int progress = 0;
            // Defaults of 0 and -1 are what the getIntExtra calls below return when an extra is
            // absent.
            int nb_of_channels = -1;
            Log.d(TAG, "onReceive Intent.Action:" + intent.getAction());

            if (action != null && action.equals("com.technicolor.android.dtvscan.SCAN_STATUS")) {
                Log.d(TAG, "onReceive SCAN_STATUS");
                progress = intent.getIntExtra("progress", 0);
                nb_of_channels = intent.getIntExtra("nb_channels", -1);
                status = intent.getStringExtra("status");
                Log.d(TAG, "progress value:" + progress);
                Log.d(TAG, "nb_of_channels" + nb_of_channels);
                Log.d(TAG, "status:" + status);
                if (status != null && status.equalsIgnoreCase("complete")) {
                    bChannelsReady = true;
                }
            }
        }
    };

    /**
     * Looks up one row by _id in the settings content provider and returns its "value" column. It
     * returns "" when there is no row, when the query returns a null cursor, or when the query
     * throws.
     */
    public String retrieveDataFromContentResolver(String id) {

        Cursor tciCursor = null;

        String value = "";
        Uri uri = Uri.parse("content://com.technicolor.android.cas.authorities/settings");
        String[] projection = new String[]{"_id", "value"};
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{id};
        try {
            tciCursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (tciCursor != null) {
                if (tciCursor.moveToFirst()) {
                    // Index 1 is "value" because of the order of the projection array.
                    value = tciCursor.getString(1);
                }
                tciCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e);
        }
        return value;
    }

    /**
     * Sequence MENU, GREEN, YELLOW, BLUE launches the engineering-menu package through AppManager.
     * Each step is checked against the exact prefix so far, and any key outside the four resets
     * the sequence.
     */
    public void secretKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                secretKey = "1";
                break;
            case KeyEvent.KEYCODE_PROG_GREEN:
                if (secretKey != null && secretKey.equals("1")) {
                    secretKey = secretKey + "4";
                } else {
                    secretKey = null;
                }
                break;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                if (secretKey != null && secretKey.equals("14")) {
                    secretKey = secretKey + "2";
                } else {
                    secretKey = null;
                }
                break;
            case KeyEvent.KEYCODE_PROG_BLUE:
                if (secretKey != null && secretKey.equals("142")) {
                    secretKey = secretKey + "5";
                } else {
                    secretKey = null;
                }
                // Only a complete "1425" reaches this point non-null; the field is cleared before
                // the launch so the next attempt must start with MENU again.
                if (secretKey != null) {
                    secretKey = null;
                    AppManager.launchApp("com.technicolor.android.engmenu", this);
                }
                break;
            default:
                secretKey = null;
        }
    }

    /**
     * Sequence MENU, BLUE, YELLOW, GREEN opens the TV settings About screen through
     * Utility.openNativeApp. It uses the same prefix checks and resets as secretKey.
     */
    public void secretKeyDeveloper(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                secretKeyDeveloper = "1";
                break;
            case KeyEvent.KEYCODE_PROG_BLUE:
                if (secretKeyDeveloper != null && secretKeyDeveloper.equals("1")) {
                    secretKeyDeveloper = secretKeyDeveloper + "4";
                } else {
                    secretKeyDeveloper = null;
                }
                break;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                if (secretKeyDeveloper != null && secretKeyDeveloper.equals("14")) {
                    secretKeyDeveloper = secretKeyDeveloper + "2";
                } else {
                    secretKeyDeveloper = null;
                }
                break;
            case KeyEvent.KEYCODE_PROG_GREEN:
                if (secretKeyDeveloper != null && secretKeyDeveloper.equals("142")) {
                    secretKeyDeveloper = secretKeyDeveloper + "5";
                } else {
                    secretKeyDeveloper = null;
                }
                if (secretKeyDeveloper != null) {
                    secretKeyDeveloper = null;
                    Utility.instance.openNativeApp("com.android.tv.settings", "com.android.tv.settings.about.AboutActivity");
                }
                break;
            default:
                secretKeyDeveloper = null;
        }
    }

    /**
     * Sequence MENU, YELLOW, GREEN, BLUE makes updateManager download now. Because all four
     * trackers see each key, one key sequence can advance several of them, but only the tracker
     * whose order it matches reaches "1425".
     */
    public void secretKeyDownload(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                secretKeyDownload = "1";
                break;
            case KeyEvent.KEYCODE_PROG_GREEN:
                if (secretKeyDownload != null && secretKeyDownload.equals("14")) {
                    secretKeyDownload = secretKeyDownload + "2";
                } else {
                    secretKeyDownload = null;
                }
                break;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                if (secretKeyDownload != null && secretKeyDownload.equals("1")) {
                    secretKeyDownload = secretKeyDownload + "4";
                } else {
                    secretKeyDownload = null;
                }
                break;
            case KeyEvent.KEYCODE_PROG_BLUE:
                if (secretKeyDownload != null && secretKeyDownload.equals("142")) {
                    secretKeyDownload = secretKeyDownload + "5";
                } else {
                    secretKeyDownload = null;
                }
                if (secretKeyDownload != null) {
                    secretKeyDownload = null;
                    updateManager.downloadDataNow();
                }
                break;
            default:
                secretKeyDownload = null;
        }
    }

    /**
     * Sequence MENU, BLUE, GREEN, YELLOW makes updateManager install the APK now; YELLOW is the
     * last step, so the trigger is in that case.
     */
    public void secretKeyInstall(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                secretKeyInstall = "1";
                break;
            case KeyEvent.KEYCODE_PROG_GREEN:
                if (secretKeyInstall != null && secretKeyInstall.equals("14")) {
                    secretKeyInstall = secretKeyInstall + "2";
                } else {
                    secretKeyInstall = null;
                }
                break;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                if (secretKeyInstall != null && secretKeyInstall.equals("142")) {
                    secretKeyInstall = secretKeyInstall + "5";
                } else {
                    secretKeyInstall = null;
                }
                if (secretKeyInstall != null) {
                    secretKeyInstall = null;
                    updateManager.installAPKNow();
                }
                break;
            case KeyEvent.KEYCODE_PROG_BLUE:
                if (secretKeyInstall != null && secretKeyInstall.equals("1")) {
                    secretKeyInstall = secretKeyInstall + "4";
                } else {
                    secretKeyInstall = null;
                }
                break;
            default:
                secretKeyInstall = null;
        }
    }

    /**
     * Reports the current music-stream volume to the page as VOLUME_CHANGE whenever the observed
     * settings change. onCreate registers it and onDestroy unregisters it.
     */
    public class SettingsContentObserver extends ContentObserver {
        private final AudioManager audioManager;


        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * Returning false means notifications this observer triggers itself are not delivered back
         * to it.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {

            // Reads the volume again on each change instead of using a cached value, because the
            // observed URI also fires for settings that are not the volume.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            Log.d(TAG, "Volume now " + currentVolume);

            jsInterface.dispatchEventName("VOLUME_CHANGE", "volume", String.valueOf(currentVolume));

        }
    }

}
