/*
 * Calls the page's control methods on the Utility bridge and checks their effects on the app. It
 * covers the splash container and the WebView's visibility, URL and settings. It also covers
 * started intents, permission requests, the Youbora plugin's options and the native views. Each
 * test begins with PageSide.start; most calls go through PageSide.call, while onBridge is used
 * where the test expects the effect to wait until the main looper is idled. A local HttpServer
 * captures one outgoing request header, and resumeRow finds the resume_viewing service in the
 * active view's services array.
 */
package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.PageSide.call;
import static com.mivanix.orbitnow.PageSide.onBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.ixnenex.network.URLLoader;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;
import com.mivanix.orbitnow.views.home.FavoriteChannels;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.sun.net.httpserver.HttpServer;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The page's control calls on the Utility bridge: loader, page, launching, analytics, the native views. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class BridgePageTest {

    @Test
    public void theNativeLoaderShowsAndHides() throws Exception {
        Utility page = PageSide.start();
        // splashContainer is the view that the loader calls show and hide.
        View splash = PageSide.activity.splashContainer;

        call(page::showNativeLoader);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // hideNativeLoaderNow hides the splash at once, with no looper run.
        call(page::hideNativeLoaderNow);
        assertEquals(View.GONE, splash.getVisibility());

        call(page::showNativeLoader);
        // hideNativeLoader is delayed: the splash stays visible until the main looper is advanced
        // by two seconds.
        call(page::hideNativeLoader);
        assertEquals(View.VISIBLE, splash.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void thePageLoadsRefreshesAndHearsItsEvents() throws Exception {
        Utility page = PageSide.start();
        WebView webView = PageSide.webView();

        // Loading a page on the secondary hides the main WebView, and closeSecondary shows it
        // again.
        call(() -> page.loadPageOnSecondary("https://127.0.0.1/secondary"));
        assertEquals(View.GONE, webView.getVisibility());
        call(page::closeSecondary);
        assertEquals(View.VISIBLE, webView.getVisibility());

        call(() -> page.dispatchEventName("PAGE_ASKED"));
        // dispatchEventName passes the name to the page; at this point the page has heard exactly
        // that one event.
        assertEquals("[PAGE_ASKED]", PageSide.eventNames().toString());
        call(page::refreshBrowser);
        assertEquals(PageWebView.PAGE_URL, webView.getOriginalUrl());
        // refreshBrowser reloads PAGE_URL, and the page is expected to announce HOME_DID_APPEAR;
        // the event list is printed if the check fails.
        assertTrue(PageSide.eventNames().toString(), PageSide.eventNames().contains("HOME_DID_APPEAR"));

        call(() -> page.loadPageOnMain("file:///android_asset/EPG/index.html#settings"));
        assertEquals("file:///android_asset/EPG/index.html#settings", webView.getOriginalUrl());
        // 5L << 30 is 5 × 1,073,741,824 bytes, which formatSize renders as "5".
        assertEquals("5", call(() -> page.formatSize(5L << 30)));
    }

    @Test
    public void loadHtmlTextLoadsItFromAFileTheWebViewMayRead() throws Exception {
        Utility page = PageSide.start();

        // The HTML arrives wrapped in a JSON object under the key data.
        call(() -> page.loadHTMLText("{\"data\":\"<p>redirecting</p>\"}"));

        // The last loaded URL must be a file URL whose file holds exactly the HTML that was passed
        // in.
        String url = shadowOf(PageSide.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        assertEquals("<p>redirecting</p>", Files.readString(new File(url.substring("file://".length())).toPath()));
        // File access is on for the WebView, while access from file URLs to other files and
        // universal access from file URLs both stay off.
        assertTrue(PageSide.webView().getSettings().getAllowFileAccess());
        assertFalse(PageSide.webView().getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(PageSide.webView().getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void theAuthTokenIsSentAsAuthorization() throws Exception {
        Utility page = PageSide.start();
        CompletableFuture<String> authorization = new CompletableFuture<>();
        // Port 0 lets the OS choose a free port. The handler records the Authorization header and
        // answers "{}" with a content length of 2.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            authorization.complete(exchange.getRequestHeaders().getFirst("Authorization"));
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // The token is set through the bridge, but the request below goes straight through
            // URLLoader, so the header can only come from state set on this line.
            call(() -> page.setAuthToken("Bearer t0k3n"));
            CompletableFuture<String> response = new CompletableFuture<>();
            new URLLoader().load("http://127.0.0.1:" + server.getAddress().getPort() + "/profile", "{}", response::complete);
            // Waits up to ten seconds for the reply. The handler completes the header future
            // before it sends the response, so getNow already has the value here.
            assertEquals("{}", response.get(10, TimeUnit.SECONDS));
            assertEquals("Bearer t0k3n", authorization.getNow(null));
        } finally {
            // Stopping with delay 0 frees the port even when an assertion above failed.
            server.stop(0);
        }
    }

    @Test
    public void thePageLaunchesAppsAndSettings() throws Exception {
        Utility page = PageSide.start();
        ShadowApplication app = shadowOf(PageSide.activity.getApplication());
        // A made-up TV app registered with the main, launcher and leanback launcher categories, so
        // that a launch by package name can resolve to it.
        ComponentName tvApp = new ComponentName("com.example.tvapp", "com.example.tvapp.MainActivity");
        ShadowPackageManager packages = shadowOf(PageSide.activity.getPackageManager());
        packages.addActivityIfNotPresent(tvApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        packages.addIntentFilterForActivity(tvApp, launcher);
        // Clears earlier starts, so each getNextStartedActivity below pops the intent made by the
        // call just before it.
        app.clearNextStartedActivities();

        call(() -> page.openNativeApp("com.example.tvapp"));
        assertEquals(tvApp, app.getNextStartedActivity().getComponent());
        call(() -> page.openNativeAppEx("com.example.tvapp"));
        assertEquals(tvApp, app.getNextStartedActivity().getComponent());
        // OPEN_NATIVE_APP sent through set is expected to launch the same component as
        // openNativeApp.
        call(() -> page.set("OPEN_NATIVE_APP", "com.example.tvapp"));
        assertEquals(tvApp, app.getNextStartedActivity().getComponent());
        // Given a class name, the component is used as given, even for a package that was never
        // registered.
        call(() -> page.openNativeApp("com.example.other", "com.example.other.Player"));
        assertEquals("com.example.other.Player", app.getNextStartedActivity().getComponent().getClassName());
        call(() -> page.openStoreApp("com.example.tvapp"));
        assertEquals("market://details?id=com.example.tvapp", app.getNextStartedActivity().getDataString());
        call(() -> page.openDeepLink("https://127.0.0.1/watch/42"));
        assertEquals("https://127.0.0.1/watch/42", app.getNextStartedActivity().getDataString());
        call(() -> page.openNetflix("nflx://127.0.0.1/title/7"));
        // For openNetflix only the source extra, "1", is checked.
        assertEquals("1", app.getNextStartedActivity().getStringExtra("source"));
        call(page::openPairingUI);
        // openPairingUI starts an activity in the remote pairing package.
        assertEquals("com.technicolor.tv.remotepairing", app.getNextStartedActivity().getComponent().getPackageName());
        call(() -> page.set("OPEN_WIFI_SETTINGS", ""));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, app.getNextStartedActivity().getAction());
        call(() -> page.set("OPEN_SETTINGS", ""));
        assertEquals(Settings.ACTION_SETTINGS, app.getNextStartedActivity().getAction());
        call(page::askForLocationPermission);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.getNextStartedActivity().getAction());

        // The permission is not granted at first. askForPermission requests coarse location, and
        // granting it through the shadow turns the answer to true.
        assertEquals(false, call(page::isPermissionGranted));
        call(page::askForPermission);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(PageSide.activity).getLastRequestedPermission().requestedPermissions[0]);
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(true, call(page::isPermissionGranted));

        app.checkActivities(true); // a box without the pairing app, nor the one asked for
        call(page::openPairingUI);
        call(page::openPairingUIArabic);
        call(() -> page.openNativeApp("com.example.other", "com.example.other.Player"));
        // With activity checks on, starts that resolve to nothing are dropped, so none of the
        // three calls above leaves a started intent.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void analyticsSessionsAndEventsReachYouboraAndThePage() throws Exception {
        Utility page = PageSide.start();
        // The plugin is read from MyApplication's private mPlugin field so that its options can be
        // inspected.
        Plugin youbora = ReflectionHelpers.getField(MyApplication.sharedInstance, "mPlugin");

        // Beginning a session puts the username into the options and the screen name into the
        // infinity object; ending the session clears both to null.
        call(() -> page.set("BEGIN_YOUBORA_SESSION", "{\"username\":\"anna\",\"screenName\":\"Home\"}"));
        assertEquals("anna", youbora.getOptions().toBundle().getString("username"));
        assertEquals("Home", ReflectionHelpers.getField(youbora.getInfinity(), "screenName"));
        call(() -> page.set("END_YOUBORA_SESSION", ""));
        assertNull(youbora.getOptions().toBundle().getString("username"));
        assertNull(ReflectionHelpers.getField(youbora.getInfinity(), "screenName"));

        // These two calls are made directly, not through call, and their events reach the page
        // only after the main looper idles.
        page.logFirebaseEvent("LOGIN_SETTING_PAGE");
        page.logContentClicked(new JSONObject("{\"contentId\":\"v1\",\"contentType\":\"VOD\"}"), null, "home");
        ShadowLooper.idleMainLooper();
        // Each event reaches the page with its payload under data; the content click keeps the
        // content object and the forced location.
        assertEquals("LOGIN_SETTING_PAGE", PageSide.event("logFirebaseEvent").getJSONObject("data").getString("event"));
        JSONObject clicked = PageSide.event("logContentClicked").getJSONObject("data");
        assertEquals("VOD", clicked.getJSONObject("content").getString("contentType"));
        assertEquals("home", clicked.getString("forcedLocation"));
    }

    @Test
    public void viewCallsFromTheBridgeThreadRunOnTheUiThread() throws Exception {
        Utility page = PageSide.start();

        // The header calls are made from the bridge thread, and the test idles the looper before
        // it checks that the header is visible.
        onBridge(() -> {
            page.buildHeader();
            page.showHeaderSelectedIndex();
            page.showHeader();
        });
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.appHeader.getVisibility());

        call(() -> page.set("SELECTED_PROFILE", "{\"loginName\":\"anna\",\"level\":\"18\"}"));
        // One VOD bookmark, at position 60, for the resume row to list.
        call(() -> page.set("BOOKMARK_LIST", "[{\"id\":\"v1\",\"contentType\":\"VOD\",\"position\":60,\"exitPoint\":0}]"));
        onBridge(page::reloadResumeViewingRow);
        // Right after onBridge the active view has no resume_viewing row yet; the row appears,
        // with one item, only after the looper runs.
        assertNull(resumeRow());
        ShadowLooper.idleMainLooper();
        assertEquals(1, resumeRow().dataArray.length());
        call(() -> page.set("BOOKMARK_LIST", "[{\"id\":\"v1\",\"contentType\":\"VOD\"},{\"id\":\"v2\",\"contentType\":\"VOD\"}]"));
        // updateBootSection with "bookmark" refreshes the row to two items, again only after the
        // looper runs.
        onBridge(() -> page.updateBootSection("bookmark"));
        assertEquals(1, resumeRow().dataArray.length());
        ShadowLooper.idleMainLooper();
        assertEquals(2, resumeRow().dataArray.length());

        call(page::deActivateNativeView);
        // Deactivating first means the favourites view is freshly activated, and it starts with
        // focus on its matrixList.
        call(() -> page.activateNativeView("favoritechannels", "{}"));
        FavoriteChannels favorites = (FavoriteChannels) page.getActiveView();
        assertSame(favorites.matrixList, favorites.focusedComponent);
        // focusFavoriteChannels(false) clears the focus, but only once the looper idles.
        onBridge(() -> page.focusFavoriteChannels(false));
        assertSame(favorites.matrixList, favorites.focusedComponent);
        ShadowLooper.idleMainLooper();
        assertNull(favorites.focusedComponent);
        call(page::reloadResumeViewingRow);
        call(page::deActivateNativeView);
        // reloadResumeViewingRow with no active view is expected to do nothing and not fail.
        call(page::reloadResumeViewingRow);
        assertNull(page.getActiveView());
    }

    private static UniverseListService resumeRow() {
        // services is read through reflection; each entry is cast to UniverseListService and
        // matched on its id.
        JSONArray rows = ReflectionHelpers.getField(Utility.instance.getActiveView(), "services");
        // A null array or no matching id yields null, which the checks above treat as a missing
        // row.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (((UniverseListService) rows.opt(i)).id.equals("resume_viewing")) {
                return (UniverseListService) rows.opt(i);
            }
        }
        return null;
    }
}
