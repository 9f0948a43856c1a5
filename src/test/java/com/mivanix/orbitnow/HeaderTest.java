/*
 * Exercises the header the page builds. Keys reach it through handleNativeHeaderKeyboardEvent as
 * JSON with the page's own key codes. Each test reads back the menu rows and focus, the messages
 * sent to the page and the current data. A MenuListView is also refilled on its own, and a kids
 * profile switches the header. The key helper clears PageWebView.events before sending, so the
 * messages checked after it are only the ones those keys caused.
 */
package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.PageSide.call;
import static com.mivanix.orbitnow.Screens.focusedId;
import static com.mivanix.orbitnow.Screens.said;
import static com.mivanix.orbitnow.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lanbevio.core.components.AppHeaderKids;
import com.lanbevio.core.components.AppHeaderNormal;
import com.lanbevio.core.components.MenuListView;
import com.mivanix.orbitnow.middleware.Utility;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The header the page builds and shows, with the keys it hands to it ({"keyCode"} in the page's codes). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class HeaderTest {

    /**
     * These are the page's key codes, not Android KeyEvent codes; each one is sent as the keyCode
     * field of the JSON.
     */
    private static final int ENTER = 13, UP = 38, RIGHT = 39, DOWN = 40, BACK = 46;

    @Test
    public void theMenuRowsComeFromTheLayoutAndThePickedRowOpensItsUniverse() throws Exception {
        Utility page = PageSide.start();
        // Setting the current universe to vod before showing the header puts the menu's focus on
        // that row.
        call(() -> page.setCurrentUniverse("{\"id\":\"vod\"}"));
        call(page::showHeader);
        AppHeaderNormal header = (AppHeaderNormal) page.appHeader.getSelectedHeader();
        assertEquals(List.of("Home", "Live TV", "TV Guide", "Movies & Series", "My Videos", "More"), texts(header.menuListView));
        assertEquals("vod", focusedId(header.menuListView));

        // DOWN moves from Movies & Series to My Videos, and RIGHT opens it. The header hides
        // before the universe opens.
        key(page, DOWN, RIGHT);
        assertEquals(List.of("HIDE_HEADER", "OPEN_UNIVERSE"), said());
        assertEquals("my_videos", new JSONObject(call(page::getCurrentData)).getString("id"));

        call(page::showHeader);
        // Starting from My Videos, five UPs and then ENTER end on the search entry, which becomes
        // the current data.
        key(page, UP, UP, UP, UP, UP, ENTER);
        assertEquals(List.of("OPEN_UNIVERSE", "HIDE_HEADER"), said());
        assertEquals("search", new JSONObject(call(page::getCurrentData)).getString("id"));
        // RIGHT and ENTER from search lead to the login popup, and DOWN and ENTER from the reshown
        // header lead to the login screen with a logged event.
        key(page, RIGHT, ENTER);
        assertEquals(List.of("HIDE_HEADER", "OPEN_LOGIN_POPUP"), said());
        call(page::showHeader);
        key(page, DOWN, ENTER);
        assertEquals(List.of("logFirebaseEvent", "OPEN_LOGIN", "HIDE_HEADER"), said());
        call(page::hideHeader);
        assertTrue(page.appHeader.isHidden());
    }

    @Test
    public void aRefilledMenuListShowsOnlyItsNewRowsAndFocusesNoOldOne() throws Exception {
        PageSide.start();
        // The list chooses its cell class by name and is added to the activity's content view, so
        // its cells are laid out.
        MenuListView list = new MenuListView(PageSide.activity);
        list.cellRendererClass = "MenuCellView";
        ((ViewGroup) PageSide.activity.findViewById(android.R.id.content)).addView(list);

        list.setDataArray(new JSONArray().put(new JSONObject().put("id", "home")).put(new JSONObject().put("id", "vod")));
        // The second fill replaces the first, so only the single new row shows.
        list.setDataArray(new JSONArray().put(new JSONObject().put("id", "live_tv")));
        assertEquals(List.of("Live TV"), texts(list));
        list.setDataArray(new JSONArray());
        // After an empty fill, focusing in finds no cell, so no row from an earlier fill keeps the
        // focus.
        list.focusIn(null);
        assertNull(list.focusedComponent);
    }

    @Test
    public void aKidsProfileGetsTheKidsHeader() throws Exception {
        Utility page = PageSide.start();
        // The kids profile has to be stored before setupHeader runs; setupHeader picks the header
        // variant and showHeader then shows it.
        call(() -> page.set("SELECTED_PROFILE", "{\"loginName\":\"sami\",\"level\":\"6\",\"isKidsProfile\":true}"));
        call(page::setupHeader);
        call(page::showHeader);
        assertTrue(page.appHeader.isKidsHeaderSelected());
        AppHeaderKids header = (AppHeaderKids) page.appHeader.getSelectedHeader();

        // ENTER on the first focus sends OPEN_PROFILES before HIDE_HEADER.
        key(page, ENTER);
        assertEquals(List.of("OPEN_PROFILES", "HIDE_HEADER"), said());
        key(page, DOWN, ENTER);
        assertEquals("search", new JSONObject(call(page::getCurrentData)).getString("id"));
        // The first BACK brings focus back to the kids cell; a second BACK sends EXIT.
        key(page, BACK);
        assertEquals(header.kidsCell, header.focusedComponent);
        key(page, BACK);
        assertEquals(List.of("EXIT"), said());
    }

    private static void key(Utility page, int... keyCodes) throws Exception {
        PageWebView.events.clear();
        for (int keyCode : keyCodes) {
            call(() -> page.handleNativeHeaderKeyboardEvent("{\"keyCode\":" + keyCode + "}"));
        }
    }
}
