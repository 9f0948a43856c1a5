/*
 * Covers the TV's global search from end to end. The start pages the backend's searchable
 * catalogue into a SQLite table and records its version in LocalStorage under
 * LAST_SEARCHABLE_CONTENT_VERSION. The system's SearchManager reads the app's searchable from the
 * manifest and queries the app's provider for suggestions. A picked suggestion comes back as an
 * intent to MainActivity, either at a cold start or through onNewIntent, and reaches the page. The
 * helpers go through those same paths: rows reads the table directly, suggestions and picked go
 * through SearchManager, and insert writes through the content resolver.
 */
package com.mivanix.orbitnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.SearchableContentModel;
import com.mivanix.orbitnow.sqlight.SearchableSqlightClient;
import com.sun.net.httpserver.HttpServer;

import host.AppStart;
import host.BackendServer;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

/** The TV's global search: the searchable table the start fills, the app's provider, and a picked result reaching the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class GlobalSearchTest {

    /**
     * The Robolectric application supplies the search service, the package manager and the content
     * resolver the helpers use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theStartPagesTheSearchableCatalogueIntoTheTable() {
        AppStart.start();

        // Fifteen rows with ids 1 to 15, in catalogue order: eight VODs, three audiobooks, then
        // four channels. Only the channels carry the live flag.
        assertEquals("[vod-1 false, vod-2 false, vod-3 false, vod-4 false, vod-5 false, vod-6 false, vod-7 false,"
                + " vod-8 false, ab-1 false, ab-2 false, ab-3 false, ch-1 true, ch-2 true, ch-3 true, ch-4 true]", rows().toString());
    }

    @Test
    public void theSystemsSearchGetsTheMatchingItemsFromTheAppsProvider() throws Exception {
        AppStart.start();

        // The words are typed in upper case and still match mixed-case titles. Each icon is cut
        // down to its file name after the last slash.
        assertEquals(List.of("Orbit Station vod-5 poster-olive.png", "Orbit One ch-1 logo-one.png", "Orbit News ch-2 logo-news.png",
                "Orbit Kids ch-3 logo-kids.png", "Orbit Events ch-4 logo-events.png"), suggestions("ORBIT"));
    }

    @Test
    public void aPickedResultReachesThePageOnAColdAndAWarmStart() throws Exception {
        AppStart.start();
        // Both intents are built from the table the first start filled, before the cold start
        // below. "teal" resolves to vod-2 and "orbit news" to ch-2.
        Intent vod = picked("teal");
        Intent channel = picked("orbit news");

        MainActivity activity = AppStart.start(vod);
        Utility page = Answers.page();
        String vodData = "{\"contentId\":\"vod-2\",\"contentType\":\"VOD\"}";
        assertEquals(vodData, PageSide.event("LAST_SEARCHABLE_CONTENT_VERSION").optString("data"));
        // The page gets GLOBAL_SEARCH_DATA once; the second read right after it gives null.
        assertEquals(vodData, PageSide.call(() -> page.get("GLOBAL_SEARCH_DATA")));
        assertNull(PageSide.call(() -> page.get("GLOBAL_SEARCH_DATA")));

        // The warm start hands the second intent to the running activity, and idling the main
        // looper lets the page event go out.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, channel);
        ShadowLooper.idleMainLooper();
        assertEquals("{\"contentId\":\"ch-2\",\"contentType\":\"CHANNEL\"}",
                PageSide.event("LAST_SEARCHABLE_CONTENT_VERSION").optString("data"));
    }

    @Test
    public void aSecondStartKeepsTheTableOfTheSameVersionAndRefillsItForANewerOne() throws Exception {
        // Port 0 lets the server take a free port. LocalStorage is initialised before BACKEND is
        // set, so the starts below fetch from this server.
        BackendServer backend = BackendServer.start(0);
        LocalStorage.initialize(app);
        LocalStorage.setString("BACKEND", backend.base);
        AppStart.start();
        // The row goes in through the provider. A second start with the same catalogue version
        // leaves it in the table, so the search below still finds it.
        insert("Kept Row", "", "kept-1");

        AppStart.start();
        assertEquals(List.of("Kept Row kept-1 "), suggestions("kept"));

        // a newer catalogue with a programme on now that names only its EPG channel
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
        // The programme runs from ten minutes ago (600 s) to fifty minutes ahead (3000 s), so it
        // is on now. Its times are formatted in the UTC pattern above.
        Instant now = Instant.now();
        backend.publish(new JSONObject().put("id", "news-bulletin").put("contentId", "news-bulletin")
                .put("contentType", "PROGRAM").put("epgChannelId", "epg-news")
                .put("startTime", utc.format(now.minusSeconds(600))).put("endTime", utc.format(now.plusSeconds(3000)))
                .put("localization", new JSONArray().put(new JSONObject().put("language", "en").put("name", "name").put("value", "Evening Bulletin"))));
        // The newer version replaces the table: the kept row is gone, and the programme becomes
        // row 16 with the live flag.
        AppStart.start();
        assertEquals(List.of(), suggestions("kept"));
        List<String> rows = rows();
        assertEquals(16, rows.size());
        assertEquals("news-bulletin true", rows.get(15));
        assertEquals(List.of("Evening Bulletin news-bulletin "), suggestions("bulletin"));
    }

    @Test
    public void theLoaderAnswersItsCallerAndTakesANewVersionOnlyWhenAllItsPagesCame() throws Exception {
        AppStart.start();
        // The loader is taken from the BackendProxy instance the start made, and called with the
        // same arguments both times.
        SearchableContentManager loader = BackendProxy.getInstance().mSearchableContentManager;
        // The stored version is remembered, so the failed load below can be shown to leave it
        // unchanged.
        int version = LocalStorage.getInt("LAST_SEARCHABLE_CONTENT_VERSION");
        assertEquals(0, Answers.<JSONObject>of(done -> loader.startSearchableDataLoading(10, 0, false, done::accept)).getInt("retcode"));

        // a newer version of two pages, whose second page fails
        byte[] firstPage = ("{\"retcode\":0,\"data\":{\"version\":" + (version + 1) + ",\"total\":2,\"count\":1,\"offset\":0,"
                + "\"list\":[{\"contentId\":\"vod-9\",\"contentType\":\"VOD\"}]}}").getBytes(StandardCharsets.UTF_8);
        // The first page claims a total of 2 but carries a count of 1, so the loader must ask for
        // a second page. Its version is one above the stored one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler tells the first page from the second by "offset":0 in the request body.
            // Any other request gets a 500, and a length of -1 means no response body.
            boolean first = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("\"offset\":0");
            exchange.sendResponseHeaders(first ? 200 : 500, first ? firstPage.length : -1);
            exchange.getResponseBody().write(first ? firstPage : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            LocalStorage.setString("BACKEND", "http://127.0.0.1:" + server.getAddress().getPort());
            // A failed second page makes the loader answer its caller with null.
            assertNull(Answers.<JSONObject>of(done -> loader.startSearchableDataLoading(10, 0, false, done::accept)));
        } finally {
            // The server is stopped in finally, so its port is freed even when the assert fails.
            server.stop(0);
        }
        // Because the loader takes a new version only when every page arrives, the stored version
        // stays where it was.
        assertEquals(version, LocalStorage.getInt("LAST_SEARCHABLE_CONTENT_VERSION"));
    }

    @Test
    public void aDroppedTableIsMadeAgain() throws Exception {
        AppStart.start();
        // After the drop the count reads 0, and an insert through the provider still works and can
        // be found.
        SearchableSqlightClient.getInstance(null).dropSearchableContentTable();

        assertEquals(0, SearchableSqlightClient.getInstance(null).getRowCount());
        insert("Kept Row", "", "kept-1");
        assertEquals(List.of("Kept Row kept-1 "), suggestions("kept"));
    }

    @Test
    public void theWordsMatchTheTitleOrTheSubtitleAndNothingElse() throws Exception {
        AppStart.start();
        // "lights" appears only in the subtitle and still finds the row, matched regardless of
        // case. A word in neither field finds nothing.
        insert("Weekend Special", "Harbour Lights", "special-1");

        assertEquals(List.of("Weekend Special special-1 "), suggestions("lights"));
        assertEquals(List.of(), suggestions("nowhere"));
    }

    /** Each table row by its row id: its content id and live flag, as opening a result reads them. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Row ids are read from 1 up to the row count, so this assumes the ids run without gaps.
        for (int id = 1; id <= SearchableSqlightClient.getInstance(null).getRowCount(); id++) {
            SearchableContentModel row = SearchableSqlightClient.getRowById(String.valueOf(id));
            rows.add(row.getContentId() + " " + row.isLive());
        }
        return rows;
    }

    /** The app's searchable, as the system reads it from the manifest. */
    private SearchableInfo searchable() throws Exception {
        // The searchable info comes from MainActivity's manifest metadata, just as the system
        // reads it.
        return SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(
                new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA), 0);
    }

    /** The system's suggestions for the typed words: each row's title, content id and icon file. */
    private List<String> suggestions(String words) throws Exception {
        List<String> found = new ArrayList<>();
        try (Cursor cursor = ((SearchManager) app.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(searchable(), words)) {
            // A null cursor ends the loop at once and gives an empty list.
            for (boolean more = cursor != null && cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                // A row inserted with an empty icon gives an empty file name, which is why such
                // rows read "Kept Row kept-1 " with a trailing space.
                String icon = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1));
                found.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " "
                        + cursor.getString(cursor.getColumnIndexOrThrow(SearchableSqlightClient.CONTENT_ID)) + " "
                        + icon.substring(icon.lastIndexOf('/') + 1));
            }
        }
        return found;
    }

    /** The intent the system sends for the first suggestion of the words. */
    private Intent picked(String words) throws Exception {
        SearchableInfo searchable = searchable();
        try (Cursor cursor = ((SearchManager) app.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(searchable, words)) {
            // The result of moveToFirst is not checked, so the words must match at least one row.
            cursor.moveToFirst();
            String id = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
            // The intent is built the way the system builds it: the searchable's suggest action,
            // and its suggest data with the row's encoded id appended after a slash.
            return new Intent(searchable.getSuggestIntentAction(), Uri.parse(searchable.getSuggestIntentData() + "/" + Uri.encode(id)));
        }
    }

    private void insert(String title, String subtitle, String contentId) {
        ContentValues row = new ContentValues();
        row.put(SearchManager.SUGGEST_COLUMN_TEXT_1, title);
        row.put(SearchManager.SUGGEST_COLUMN_TEXT_2, subtitle);
        row.put(SearchableSqlightClient.CONTENT_ID, contentId);
        row.put(SearchManager.SUGGEST_COLUMN_ICON_1, "");
        // The row is written through the app's content resolver, so it goes through the provider
        // rather than straight into the table.
        app.getContentResolver().insert(D.getSearchableContentURI(), row);
    }
}
