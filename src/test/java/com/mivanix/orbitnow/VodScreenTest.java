/*
 * Drives the VOD screen with remote-control keys and checks what it shows, which item holds focus,
 * and which events and data reach the page. The first test starts the page side and opens the view
 * by name. It then walks the typology menu, a submenu entry and the grid, and compares the events
 * sent and the page's current data. The second test sets the private menus' data directly to cover
 * a typology without rows and menus with nothing in them.
 */
package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.PageSide.call;
import static com.mivanix.orbitnow.Screens.focusedId;
import static com.mivanix.orbitnow.Screens.open;
import static com.mivanix.orbitnow.Screens.press;
import static com.mivanix.orbitnow.Screens.said;
import static com.mivanix.orbitnow.Screens.texts;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.views.components.MenuView;
import com.mivanix.orbitnow.views.home.VodView;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The VOD screen the page opens: the backend's typology menu, its rows, and a row's grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class VodScreenTest {

    /** The backend's answers to what the last keys asked for come in before the next test starts its app. */
    @After
    public void answersComeIn() {
        AppStart.settle();
    }

    @Test
    public void theMenuShowsTheTypologyRowsAndASubmenuEntryItsGrid() throws Exception {
        Utility page = PageSide.start();
        VodView vod = (VodView) open("vodview");
        // Only the first eight texts are compared, so whatever the view lists after them does not
        // affect this check.
        assertEquals(List.of("Movies", "Series", "Kids", "All", "Action", "Drama", "Action", "Drama"), texts(vod).subList(0, 8));

        // focusedId reads the id of the item holding focus after the keys have been handled, here
        // the item reached two rows down.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertEquals("vod-3", focusedId(vod));
        // Choosing a submenu entry asks the backend for its content, so settle lets that answer
        // arrive before the next keys move through the result.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        AppStart.settle();
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals("vod-4", focusedId(vod));
        press(KEYCODE_DPAD_CENTER);
        // said returns the names of the events the page received; a center press on an item sends
        // the click log first and then the request to open its details.
        assertEquals(List.of("logContentClicked", "OPEN_DETAILS"), said());
        // The click event's service data carries the category the item was chosen from, the movies
        // Action row in this walk.
        assertEquals("movies_action", PageSide.event("logContentClicked").getJSONObject("data").getJSONObject("service").getString("categoryId"));
        // getCurrentData is read through call and parsed as JSON; its id matches the item that had
        // focus, so the page gets the item it opened.
        assertEquals("vod-4", new JSONObject(call(page::getCurrentData)).getString("id"));

        // Moving back up and choosing the next submenu entry loads other content; the assertion
        // message is the full text list, so a failure shows what was on screen.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(texts(vod).toString(), texts(vod).contains("Drama Series"));
    }

    @Test
    public void aSectionWithoutRowsAndEmptyMenusKeepTheScreenGoing() throws Exception {
        PageSide.start();
        VodView vod = (VodView) open("vodview");
        // Both menus are private fields of the view, read by reflection so the test can hand them
        // data without a backend answer.
        MenuView menu = ReflectionHelpers.getField(vod, "menuView");
        MenuView submenu = ReflectionHelpers.getField(vod, "submenuView");

        // A typology whose rows array is empty still leaves All as the submenu's only entry after
        // the center press.
        menu.setData(new JSONArray().put(new JSONObject().put("categoryId", "kids").put("categoryName", "Kids").put("rows", new JSONArray())));
        press(KEYCODE_DPAD_CENTER);
        assertEquals(List.of("All"), texts(submenu));

        // With both menus emptied, getSelectedData answers null for each rather than throwing.
        menu.setData(new JSONArray());
        submenu.setData(new JSONArray());
        assertNull(menu.getSelectedData());
        assertNull(submenu.getSelectedData());
    }
}
