package com.lanbevio.core.components.universe;

import static org.junit.Assert.assertEquals;

import com.mivanix.orbitnow.Answers;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.views.home.HomeView;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The home list's rules: which rows hold their content as focus moves, and a row's "view all". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class HomeListTest {

    /** The backend's answers to what the last keys asked for come in before the next test starts its app. */
    @After
    public void answersComeIn() {
        AppStart.settle();
    }

    @Test
    public void rowsNearTheFocusedRowLoadAndFarOnesAreRecycled() throws Exception {
        AppStart.start();
        Utility page = Answers.page();
        page.set("SELECTED_PROFILE", "{\"loginName\":\"anna\",\"level\":\"18\"}");
        page.set("BOOKMARK_LIST", "[{\"id\":\"vod-2\",\"contentType\":\"VOD\",\"position\":60,\"exitPoint\":0}]");
        page.deActivateNativeView();
        page.activateNativeView("homeview", "{}");
        AppStart.settle();
        UniverseListEx list = ((HomeView) page.getActiveView()).list;
        assertEquals(10, list.rows.size());
        assertEquals("[true, true, true, false, false, false, false, false, false, false]", loaded(list));

        for (int i = 0; i < 8; i++) {
            page.handleNativeKeyboardEvent("{\"keyCode\":40}");
            ShadowLooper.idleMainLooper();
        }

        assertEquals(7, list.getSelectedIndex());
        assertEquals("[false, false, true, true, true, true, true, true, true, true]", loaded(list));
    }

    @Test
    public void aLongRowOpensViewAllAndAnSvodRowHandsOverItsCellSizes() throws Exception {
        AppStart.start();
        Utility page = Answers.page();
        JSONArray channels = new JSONArray();
        for (int i = 0; i < 16; i++) {
            channels.put(new JSONObject().put("id", "c" + i).put("contentType", "CHANNEL").put("channelNumber", i));
        }
        page.set("ALL_CHANNELS", channels.toString());
        page.updateBootSection("favorites");
        AppStart.settle();
        for (int keyCode : new int[]{40, 40, 40, 40, 37, 13}) {
            page.handleNativeKeyboardEvent("{\"keyCode\":" + keyCode + "}");
            ShadowLooper.idleMainLooper();
        }

        JSONObject viewAll = new JSONObject(page.getCurrentData());
        assertEquals("VIEW_ALL", PageWebView.events.get(PageWebView.events.size() - 1).optString("name"));
        assertEquals("all_channels", viewAll.optString("id"));
        assertEquals(16, viewAll.optJSONArray("fullDataArray").length());

        HomeView home = (HomeView) page.getActiveView();
        for (Object row : home.list.rows) {
            if (((UniverseListRow) row).service.id.equals("series_row")) {
                ((UniverseListRow) row).onViewAll();
            }
        }
        viewAll = new JSONObject(page.getCurrentData());
        assertEquals(home.dpToPx(150), viewAll.optInt("innerCellWidth"));
        assertEquals(home.dpToPx(220), viewAll.optInt("innerCellHeight"));
    }

    private static String loaded(UniverseListEx list) {
        List<Boolean> loaded = new ArrayList<>();
        list.rows.forEach(row -> loaded.add(((UniverseListRow) row).serviceLoaded));
        return loaded.toString();
    }
}
