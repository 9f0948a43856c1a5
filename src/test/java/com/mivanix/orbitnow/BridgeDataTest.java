/*
 * Drives the page-facing Utility bridge from a started activity and checks three kinds of result:
 * values the page sets reach the backend managers, persisted keys survive a second start, and
 * device queries answer from the device. Each test starts its own page with PageSide.start and
 * sends each bridge call through PageSide.call. It then reads state back through BackendProxy's
 * managers or through further get, getValueByName and Get calls. The device tests first plant an
 * Android setting, a Build field or a TvContract content provider, so each answer has a known
 * value to compare with.
 */
package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.PageSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.backend.managers.ChannelsManager;
import com.mivanix.orbitnow.backend.managers.ContentManager;
import com.mivanix.orbitnow.middleware.ThirdPartyManager;
import com.mivanix.orbitnow.middleware.Utility;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The page's data calls on the Utility bridge: set into the managers and LocalStorage, get and Get back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class BridgeDataTest {

    @Test
    public void setLandsInTheManagersThatReadIt() throws Exception {
        Utility page = PageSide.start();
        // The profile has a loginName and is a kids profile; the checks below expect it to read as
        // kids and not guest. Channel c1 carries ratingId 3, which the ratings map on the next
        // line turns into PG-13.
        call(() -> page.set("SELECTED_PROFILE", "{\"loginName\":\"anna\",\"level\":\"2\",\"isKidsProfile\":true}"));
        // RATINGS_MAP goes in through setValueByName rather than set, and the PG-13 check below
        // depends on it having landed in the same place.
        call(() -> page.setValueByName("RATINGS_MAP", "{\"3\":\"PG-13\"}"));
        call(() -> page.set("ALL_CHANNELS_MAP", "{\"c1\":{\"contentId\":\"c1\",\"contentType\":\"CHANNEL\",\"ratingId\":3}}"));
        call(() -> page.set("LOCKED_CHANNELS", "[{\"contentId\":\"c1\"}]"));
        call(() -> page.set("FAVORITES_MAP", "{\"c1\":{\"contentId\":\"c1\"}}"));
        call(() -> page.set("BOOKMARK_MAP", "{\"v1\":{\"position\":30}}"));
        call(() -> page.set("THEME_ASSETS_MAP", "{\"logo\":{\"value\":\"logo.svg\",\"extension\":\"svg\"}}"));

        BackendProxy backend = BackendProxy.getInstance();
        // getGlobalChannelById returns the c1 entry from ALL_CHANNELS_MAP, and the rating, lock
        // and favourite checks all take this one object.
        JSONObject channel = backend.mChannelsManager.getGlobalChannelById("c1");
        assertTrue(backend.mProfilesManager.isKidsProfile());
        assertFalse(backend.mContentManager.checkIfGuestBool());
        assertEquals("PG-13", backend.mContentManager.getRatingWith(channel));
        // Both lock checks are expected to hold. c1 is listed in LOCKED_CHANNELS, and it also
        // carries the PG-13 rating under a level 2 kids profile.
        assertTrue(backend.mContentManager.isRatingLockedContent(channel));
        assertTrue(backend.mContentManager.isLockedContent(channel));
        assertTrue(backend.mFavoriteManager.isFavorite(channel));
        // The bookmark for v1 keeps the position 30 it was given in BOOKMARK_MAP.
        assertEquals(30, backend.mBookmarkManager.getBookmark("v1").optInt("position"));
        // Theme assets are objects with a value and an extension; getAsset gives back the value
        // string.
        assertEquals("logo.svg", backend.mThemeManager.getAsset("logo"));
    }

    @Test
    public void locksHidesAndTheWatchListWorkBeforeTheirListsCame() throws Exception {
        Utility page = PageSide.start();
        ContentManager content = BackendProxy.getInstance().mContentManager;
        JSONObject film = new JSONObject().put("id", "vod-1");
        // Emptying the content manager first means no lock, hidden or watch-list data is loaded,
        // which is the case this test covers.
        content.clear();

        // An item reads as not hidden, instead of failing, while no hidden list exists at all.
        assertFalse(content.isHiddenContent(film));
        // The second argument is null here, and the lock and the hide must still take effect at
        // once, as the next two asserts check.
        content.lockContent(film, null);
        content.addHiddenContent(film, null);
        assertTrue(content.isLockedContent(film));
        assertTrue(content.isHiddenContent(film));

        // A catalog map that names a watchlist catalog w1 leaves the watch list empty, with no
        // failure, because no watch-list items were ever set.
        call(() -> page.set("CATALOGS_MAP", "{\"watchlist\":{\"id\":\"w1\"}}"));
        assertEquals(0, BackendProxy.getInstance().mFavoriteManager.getWatchList().length());
    }

    @Test
    public void catchupFavouritesAreOnlyTheFavouriteChannelsWithCatchup() throws Exception {
        Utility page = PageSide.start();
        // c1 has hasCatchup 1 and an epgChannelId, while c2 has neither; the favourites below
        // cover both channels.
        call(() -> page.set("ALL_CHANNELS_MAP", "{\"c1\":{\"id\":\"c1\",\"channelNumber\":1,\"hasCatchup\":1,\"epgChannelId\":\"e1\"},"
                + "\"c2\":{\"id\":\"c2\",\"channelNumber\":2}}"));
        BackendProxy.getInstance().mFavoriteManager.setFavoriteDataArray(new JSONArray()
                .put(new JSONObject("{\"contentId\":\"c1\",\"contentType\":\"CHANNEL\",\"contentFavorite\":{\"contentId\":\"c1\"}}"))
                .put(new JSONObject("{\"contentId\":\"c2\",\"contentType\":\"CHANNEL\",\"contentFavorite\":{\"contentId\":\"c2\"}}")));

        ChannelsManager channels = BackendProxy.getInstance().mChannelsManager;
        // Without the catchup flag the fav category lists both favourites, c1 then c2; with the
        // flag only c1 remains.
        assertEquals(List.of("c1", "c2"), Answers.ids(channels.getChannelsByCategory("fav", false)));
        assertEquals(List.of("c1"), Answers.ids(channels.getChannelsByCategory("fav", true)));
    }

    @Test
    public void persistedKeysReadBackAfterARestart() throws Exception {
        Utility page = PageSide.start();
        // Three keys the test expects to persist; ENABLE_ANALYTICS is set with an empty value.
        call(() -> page.set("UI_DIR", "rtl"));
        call(() -> page.set("BACKEND", "http://127.0.0.1:1/api"));
        call(() -> page.set("ENABLE_ANALYTICS", ""));

        // A second start stands in for a restart, so the answers must come from storage and not
        // from the first page object.
        Utility restarted = PageSide.start();
        assertEquals("rtl", call(() -> restarted.get("UI_DIR")));
        assertEquals("http://127.0.0.1:1/api", call(() -> restarted.getValueByName("BACKEND")));
        // The key set as ENABLE_ANALYTICS is read back under the name ANALYTICS_ENABLED, as "1",
        // even though the value set was empty.
        assertEquals("1", call(() -> restarted.getValueByName("ANALYTICS_ENABLED", "")));
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        Utility page = PageSide.start();
        // Plants a known ANDROID_ID so that the ClientId answer has a value to compare with.
        Settings.Secure.putString(PageSide.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("a1b2c3", call(() -> page.get("ClientId")));
        assertEquals(Build.MODEL, new JSONObject(call(() -> page.get("device_info"))).getString("MODEL"));
        // The IP and MAC answers are only parsed: a JSONArray parse error fails the test, so these
        // lines check the shape and not the addresses.
        new JSONArray(call(() -> page.get("IPListAddress")));
        new JSONArray(call(() -> page.get("MACListAddress")));
        // The first NATIVE_APPS entry is expected to be this app's own package.
        assertEquals(PageSide.activity.getPackageName(),
                new JSONArray(call(() -> page.get("NATIVE_APPS"))).getJSONObject(0).getString("packageName"));
        assertEquals("EMBEDDED", call(() -> page.get("platform")));
        assertEquals("YES", call(() -> page.get("TV_MANAGER_ALIVE")));
        // An unknown key answers an empty JSON object, "{}", not null.
        assertEquals("{}", call(() -> page.get("NO_SUCH_KEY")));
    }

    @Test
    public void getAnswersEachCodeWithItsPrefix() throws Exception {
        Utility page = PageSide.start();
        // Build.DISPLAY is replaced through reflection so that SAH_VERSION has a known source;
        // with "STB100 SW2.4.1" the expected answer is "0,2.4.1".
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "STB100 SW2.4.1");

        // Each Get answer is the code 0, a comma, then the value; PRODUCT_ID carries Build.MODEL.
        assertEquals("0," + Build.MODEL, call(() -> page.Get("", "PRODUCT_ID")));
        assertEquals("0,1.0", call(() -> page.Get("", "SOFTWARE_VERSION")));
        assertEquals("0,2.4.1", call(() -> page.Get("", "SAH_VERSION")));
        // SERIAL gets no answer at all: null, not a string with the prefix.
        assertNull(call(() -> page.Get("", "SERIAL")));
    }

    @Test
    public void recommendableChannelsAreTheOnesWithAnAppLink() throws Exception {
        PageSide.start();
        // A fake channel table with the four columns the lookup reads.
        MatrixCursor rows = new MatrixCursor(new String[]{TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NAME,
                TvContract.Channels.COLUMN_BROWSABLE, TvContract.Channels.COLUMN_APP_LINK_INTENT_URI});
        // Row 1 is browsable with an app link, row 2 is browsable with an empty link, and row 3
        // has neither; only row 1 should come back.
        rows.addRow(new Object[]{1, "News", 1, "intent://news#Intent;end"});
        rows.addRow(new Object[]{2, "Radio", 1, ""});
        rows.addRow(new Object[]{3, "Sport", null, null});
        // Registers a provider under the TvContract authority that returns the same cursor for any
        // query, so getRecommendableChannels sees exactly these three rows.
        ShadowContentResolver.registerProviderInternal(TvContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        JSONArray channels = ThirdPartyManager.getRecommendableChannels();
        assertEquals(1, channels.length());
        assertEquals("News", channels.getJSONObject(0).getString(TvContract.Channels.COLUMN_DISPLAY_NAME));
        // The _ID column comes back as the string "1", although the row was added with an int.
        assertEquals("1", channels.getJSONObject(0).getString(TvContract.Channels._ID));
    }
}
