/*
 * Checks the rules of the home view's hero. It covers which items it keeps, what its play button
 * says, what a locked item shows, how names fall back between languages, and that an ended
 * programme stops guide requests. Items are built the way the backend sends them and handed over
 * through setData, the way home does; then the main looper is idled so posted work runs. The
 * profile, language and channel map are set on the page side first, and the hero reads them when
 * it is shown. The last test checks genre names through ContentModel alone.
 */
package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.Answers.utc;
import static com.mivanix.orbitnow.PageSide.call;
import static com.mivanix.orbitnow.Screens.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.ixnenex.network.URLLoader;
import com.lanbevio.core.components.UIComponent;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.ContentModel;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The hero's rules: which items it keeps, what its play button says, what a locked item tells. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class HeroRulesTest {

    @Test
    public void musicItemsStayOutUntilThePageEnablesMusic() throws Exception {
        Utility page = PageSide.start();
        UIComponent hero = hero(page);
        // Of these three items only the music one depends on MUSIC_ENABLED. Without it the pager
        // has two children, and with "1" it has all three.
        JSONArray items = new JSONArray().put(item("vod", "vod-1")).put(item("music", "m-1")).put(item("vod", "vod-2"));

        show(hero, items);
        assertEquals(2, pager(hero).getChildCount());
        call(() -> page.set("MUSIC_ENABLED", "1"));
        show(hero, items);
        assertEquals(3, pager(hero).getChildCount());
        // With a single item the pager is hidden, made INVISIBLE rather than GONE.
        show(hero, new JSONArray().put(item("vod", "vod-1")));
        assertEquals(View.INVISIBLE, pager(hero).getVisibility());
    }

    @Test
    public void thePlayButtonSaysWhatTheItemDoes() throws Exception {
        Utility page = PageSide.start();
        UIComponent hero = hero(page);
        // With no profile selected, a vod item offers Subscribe.
        assertEquals("Subscribe", play(hero, item("vod", "vod-1")));

        call(() -> page.set("SELECTED_PROFILE", "{\"loginName\":\"anna\",\"level\":\"2\"}"));
        // With a level 2 profile the label follows the content type. A targetRatingId of 3 turns
        // the same vod into Unlock.
        assertEquals("Watch", play(hero, item("vod", "vod-1")));
        assertEquals("Listen", play(hero, item("audiobook", "ab-1")));
        assertEquals("Listen", play(hero, item("radio", "radio-1")));
        assertEquals("Play", play(hero, item("game", "game-1")));
        assertEquals("Unlock", play(hero, item("vod", "vod-4").put("targetRatingId", 3)));
    }

    @Test
    public void aLockedProgrammeTellsItsRating() throws Exception {
        Utility page = PageSide.start();
        UIComponent hero = hero(page);
        // A programme with rating 3, an English name and an end one hour (3,600,000 ms) from now,
        // set as the current programme of a channel rated 0.
        JSONObject film = new JSONObject().put("ratingId", 3).put("localization", new JSONArray()
                .put(new JSONObject().put("language", "en").put("name", "name").put("value", "Late Film")))
                .put("endTime", utc(System.currentTimeMillis() + 3_600_000));
        call(() -> page.set("SELECTED_PROFILE", "{\"loginName\":\"anna\",\"level\":\"2\"}"));
        call(() -> page.set("ALL_CHANNELS_MAP", new JSONObject().put("ch-9", new JSONObject().put("id", "ch-9")
                .put("contentId", "ch-9").put("contentType", "CHANNEL").put("ratingId", 0)
                .put("currentProgram", film)).toString()));

        // The channel itself is rated 0, so the lock comes from its current programme's rating.
        // The hero shows the title, a rated-and-locked line and Unlock.
        assertEquals("Unlock", play(hero, item("tv_channel", "ch-9")));
        assertEquals("[Late Film, This program is rated R and is locked, Unlock]", texts(hero).toString());
    }

    @Test
    public void aProgrammeWithoutALocalizationListReadsItsOwnKeysInEnglishWhereArabicIsMissing() throws Exception {
        Utility page = PageSide.start();
        UIComponent hero = hero(page);
        // There is no localization list here: name and description are objects keyed by language,
        // with only an English entry.
        JSONObject film = new JSONObject().put("name", new JSONObject().put("en", "Late Film"))
                .put("description", new JSONObject().put("en", "A ship comes in"))
                .put("endTime", utc(System.currentTimeMillis() + 3_600_000));
        call(() -> page.set("ALL_CHANNELS_MAP", new JSONObject().put("ch-9", new JSONObject().put("id", "ch-9")
                .put("contentId", "ch-9").put("contentType", "CHANNEL").put("currentProgram", film)).toString()));
        // With Arabic as the app language and no Arabic entry, the hero falls back to the English
        // title.
        call(() -> page.set("APP_LANGUAGE", "ar"));

        show(hero, new JSONArray().put(item("tv_channel", "ch-9")));
        assertEquals("Late Film", texts(hero).get(0));
        // the description as the hero reads it for its details
        assertEquals("A ship comes in", Tools.get(film, "description"));
    }

    @Test
    public void aChannelWithNothingOnNowStopsAskingTheGuide() throws Exception {
        Utility page = PageSide.start();
        UIComponent hero = hero(page);
        // The current programme ended a minute (60,000 ms) ago.
        JSONObject ended = new JSONObject().put("name", "Morning News").put("endTime", utc(System.currentTimeMillis() - 60_000));
        call(() -> page.set("ALL_CHANNELS_MAP", new JSONObject().put("ch-4", new JSONObject().put("id", "ch-4")
                .put("contentId", "ch-4").put("contentType", "CHANNEL").put("ratingId", 0)
                .put("currentProgram", ended)).toString()));

        show(hero, new JSONArray().put(item("tv_channel", "ch-4")));
        AppStart.settle();
        // A snapshot of the open loaders is taken after settling. If the list is unchanged after
        // 200 ms of real time, the hero started no new guide request for the ended programme.
        List<URLLoader> left = new ArrayList<>(URLLoader.loaderArrayList);
        Thread.sleep(200);
        assertEquals(left, URLLoader.loaderArrayList);
    }

    @Test
    public void genreNamesComeInTheScreensLanguageWithOrWithoutALocalizationList() throws Exception {
        PageSide.start();
        // Three genre forms are used here. The first is a name that is a JSON string with en and
        // ar, the second is a localization list with a lower-case value, and the third is an empty
        // name object with a parent genre.
        JSONArray genres = new JSONArray("[{\"name\":\"{\\\"en\\\":\\\"Drama\\\",\\\"ar\\\":\\\"دراما\\\"}\"},"
                + "{\"localization\":[{\"language\":\"en\",\"name\":\"name\",\"value\":\"comedy\"}]},{\"name\":\"{}\",\"parentGenreId\":\"g1\"}]");

        // Only the first two give names, the lower-case "comedy" comes out capitalised, and they
        // are joined with a comma and a space.
        assertEquals("Drama, Comedy", ContentModel.generateLocalizedGenreList(genres));
        call(() -> Utility.instance.set("APP_LANGUAGE", "ar"));
        assertEquals("دراما", ContentModel.generateLocalizedGenreList(new JSONArray().put(genres.get(0))));
    }

    /** A hero entry as the backend sends it, standing for the content of that type and id. */
    private static JSONObject item(String type, String id) throws Exception {
        // The target type and id appear twice: once on the entry itself, and once inside
        // extendedInfo, whose value is a JSON string.
        return new JSONObject().put("contentType", "HERO_CONTENT").put("targetContentType", type).put("targetContentId", id)
                .put("extendedInfo", new JSONArray().put(new JSONObject().put("value",
                        new JSONObject().put("contentType", type).put("contentId", id).toString())));
    }

    private static UIComponent hero(Utility page) {
        // The hero is the heroContent field of the page's active view, read through
        // ReflectionHelpers.
        return ReflectionHelpers.getField(page.getActiveView(), "heroContent");
    }

    private static ViewGroup pager(UIComponent hero) {
        return ReflectionHelpers.getField(hero, "mPager");
    }

    /** Hands the hero its items as home does when the backend's answer comes. */
    private static void show(UIComponent hero, JSONArray items) throws Exception {
        // Items go under "data" as in the backend's answer. The looper is idled so the hero's
        // posted layout has run before anything is read.
        hero.setData(new JSONObject().put("data", items));
        ShadowLooper.idleMainLooper();
    }

    private static String play(UIComponent hero, JSONObject item) throws Exception {
        show(hero, new JSONArray().put(item));
        // The label is the first text found inside mPlayButton after showing the single item.
        return texts((View) ReflectionHelpers.getField(hero, "mPlayButton")).get(0);
    }
}
