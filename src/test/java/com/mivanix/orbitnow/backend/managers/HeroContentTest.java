/*
 * Checks that the hero list from HeroContentManager.loadHomeContent is returned with each item
 * enriched by what it points at: VOD items gain vodListDetails and a channel item gains
 * channelListDetails carrying the programme on now. The channels the app knows come from the
 * page's ALL_CHANNELS_MAP, set after the app starts and before the load. BackendProxy's instance
 * is cleared before each test, so no manager state carries over from an earlier test.
 */
package com.mivanix.orbitnow.backend.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivanix.orbitnow.Answers;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class HeroContentTest {

    @Before
    public void freshManagers() {
        BackendProxy.clearInstance();
    }

    @Test
    public void heroComesWithTheDetailsOfItsVodsAndTheProgrammeOnNowOfItsChannel() {
        AppStart.start();
        // Only ch-1 is in the map, so only a hero item pointing at ch-1 can gain channel details.
        Answers.page().set("ALL_CHANNELS_MAP", "{\"ch-1\":{\"id\":\"ch-1\",\"contentType\":\"CHANNEL\"}}");

        // The assertions work on the array that loadHomeContent hands to its callback.
        JSONArray hero = Answers.<JSONArray>of(done -> HeroContentManager.loadHomeContent(done::accept));

        assertEquals(List.of("hero-1", "hero-2", "hero-3", "hero-4", "hero-5"), Answers.ids(hero));
        // The details are matched per item: hero-1 at index 0 gets vod-1 and hero-3 at index 2
        // gets vod-5.
        assertEquals("vod-1", hero.optJSONObject(0).optJSONObject("vodListDetails").optString("id"));
        assertEquals("vod-5", hero.optJSONObject(2).optJSONObject("vodListDetails").optString("id"));
        JSONObject channel = hero.optJSONObject(1).optJSONObject("channelListDetails");
        assertEquals("ch-1", channel.optString("id"));
        JSONObject onNow = channel.optJSONObject("currentProgram").optJSONObject("current");
        long now = new Date().getTime();
        // Start and end are epoch milliseconds; the programme counts as on now when start is at or
        // before the current time and end is after it.
        assertTrue(onNow.toString(), onNow.optLong("startDate") <= now && now < onNow.optLong("endDate"));
    }

    @Test
    public void detailsGoOnlyToTheItemsTheyAreFor() {
        AppStart.start();
        // Here only ch-2 is known, so the channel that hero-2 points at is missing from the map.
        Answers.page().set("ALL_CHANNELS_MAP", "{\"ch-2\":{\"id\":\"ch-2\",\"contentType\":\"CHANNEL\"}}");

        JSONArray hero = Answers.<JSONArray>of(done -> HeroContentManager.loadHomeContent(done::accept));

        assertEquals("vod-1", hero.optJSONObject(0).optJSONObject("vodListDetails").optString("id"));
        // a channel the app doesn't know, an audiobook, and a VOD the backend no longer has
        assertFalse(hero.optJSONObject(1).has("channelListDetails"));
        assertFalse(hero.optJSONObject(3).has("vodListDetails"));
        assertFalse(hero.optJSONObject(4).has("vodListDetails"));
    }
}
