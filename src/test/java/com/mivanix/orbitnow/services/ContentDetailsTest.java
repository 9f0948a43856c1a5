package com.mivanix.orbitnow.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixnenex.network.URLLoader;
import com.lanbevio.core.components.UIComponent;
import com.mivanix.orbitnow.Answers;
import com.mivanix.orbitnow.MainActivity;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.backend.managers.ContentManager;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class ContentDetailsTest {

    @Test
    public void detailsComeForTheAskedContentInItsOrder() throws Exception {
        AppStart.start();
        ContentManager content = BackendProxy.getInstance().mContentManager;
        JSONObject ids = new JSONObject().put("id", new JSONArray(List.of("vod-5", "ab-2", "vod-1")));
        // The ids object is copied through its JSON text, so adding contentType leaves the first
        // request unchanged. The backend then keeps only ids whose contentType matches "VOD",
        // ignoring case, which is why ab-2 is expected to drop out.
        JSONObject vodIds = new JSONObject(ids.toString()).put("contentType", "VOD");
        // contentType 1 makes the backend's details answer include the item only if it is a VOD.
        JSONObject vod2 = new JSONObject("{\"content\":[{\"contentId\":\"vod-2\",\"contentType\":1}]}");

        JSONObject all = Answers.<JSONObject>of(done -> content.loadContentDetailsList(ids, done::accept));
        JSONObject vods = Answers.<JSONObject>of(done -> content.loadContentDetailsList(vodIds, done::accept));
        JSONObject details = Answers.<JSONObject>of(done -> content.loadContentDetails(vod2, done::accept));

        // The order must follow the request (vod-5 before vod-1), not the catalogue.
        assertEquals(List.of("vod-5", "ab-2", "vod-1"), Answers.ids(all.optJSONObject("data").optJSONArray("list")));
        assertEquals(List.of("vod-5", "vod-1"), Answers.ids(vods.optJSONObject("data").optJSONArray("list")));
        assertEquals(List.of("vod-2"), Answers.ids(details.optJSONObject("data").optJSONArray("vods")));
    }

    @Test
    public void theLoaderAnswersEachWaitingCellOnceWithWhatItAskedFor() {
        MainActivity activity = AppStart.start();
        ContentServiceLoader loader = new ContentServiceLoader();
        Cell first = new Cell(activity);
        Cell second = new Cell(activity);
        Cell sameAsFirst = new Cell(activity);
        Cell later = new Cell(activity);

        loader.loadContentWith("vod-1", first);
        loader.loadContentWith("vod-2", second);
        // A second ask for vod-1 before the first is answered must still reach its own cell, once.
        loader.loadContentWith("vod-1", sameAsFirst);
        AppStart.settle();
        // Asked after the earlier answers have come in, so this one needs a request of its own.
        loader.loadContentWith("vod-3", later);
        AppStart.settle();

        assertEquals(List.of("vod-1"), first.got);
        assertEquals(List.of("vod-2"), second.got);
        assertEquals(List.of("vod-1"), sameAsFirst.got);
        assertEquals(List.of("vod-3"), later.got);
    }

    @Test
    public void cellsQueuedWhileABatchIsOutAreAnsweredOnceAndAnAskWithoutACellOnlyCaches() {
        MainActivity activity = AppStart.start();
        ContentServiceLoader loader = new ContentServiceLoader();
        Cell second = new Cell(activity);
        Cell third = new Cell(activity);
        Cell fourth = new Cell(activity);

        // A loader is set and execute is called by hand, so both cells queue before anything is
        // sent.
        loader.loader = new URLLoader();
        assertTrue(loader.loadContentWith("vod-2", second));
        assertTrue(loader.loadContentWith("vod-3", third));
        loader.execute();
        AppStart.settle();
        // With no cell, the ask only caches vod-4. The later ask for fourth must then be answered
        // exactly once.
        loader.loadContentWith("vod-4", null);
        loader.loadContentWith("vod-4", fourth);
        AppStart.settle();

        assertEquals(List.of("vod-2"), second.got);
        assertEquals(List.of("vod-3"), third.got);
        assertEquals(List.of("vod-4"), fourth.got);
    }

    /** A cell waiting for content, as NewsViewCell does. */
    private static class Cell extends UIComponent {
        /**
         * The list is synchronized, so the asserts see additions from whichever thread calls
         * onData.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<>());

        Cell(Context context) {
            super(context);
        }

        @Override
        public void onData(JSONObject data) {
            // optString gives "" for a missing id, so a malformed answer shows up as "" in the
            // assert.
            got.add(data.optString("id"));
        }
    }
}
