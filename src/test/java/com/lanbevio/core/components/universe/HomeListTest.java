/*
 * Tests the home screen's universe list in an app started through AppStart on a TV-screen
 * configuration. It covers which rows load their services as focus moves down, how "view all"
 * hands a row's data and cell sizes to the page, how rows and cells take new data, and where focus
 * enters a scrolled list. Keys reach the page bridge as JSON DOM key codes (40 down, 37 left, 13
 * enter). Each key is followed by idling the main looper so the views settle. Several tests build
 * lists and cells directly on the started activity rather than going through the page.
 */
package com.lanbevio.core.components.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mivanix.orbitnow.Answers;
import com.mivanix.orbitnow.MainActivity;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.backend.managers.ParentalControlManager;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;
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
import org.robolectric.util.ReflectionHelpers;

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
        // The profile and bookmarks are set first. The home view is then deactivated and activated
        // again, so it is rebuilt with them.
        page.set("SELECTED_PROFILE", "{\"loginName\":\"anna\",\"level\":\"18\"}");
        page.set("BOOKMARK_LIST", "[{\"id\":\"vod-2\",\"contentType\":\"VOD\",\"position\":60,\"exitPoint\":0}]");
        page.deActivateNativeView();
        page.activateNativeView("homeview", "{}");
        AppStart.settle();
        UniverseListEx list = ((HomeView) page.getActiveView()).list;
        assertEquals(10, list.rows.size());
        // At the start only rows 0 to 2 are loaded: the focused row and the two below it.
        assertEquals("[true, true, true, false, false, false, false, false, false, false]", loaded(list));

        // Eight presses end with a selected index of 7, not 8.
        for (int i = 0; i < 8; i++) {
            page.handleNativeKeyboardEvent("{\"keyCode\":40}");
            ShadowLooper.idleMainLooper();
        }

        assertEquals(7, list.getSelectedIndex());
        // With row 7 focused, rows 0 and 1 are unloaded, while row 2, five rows above, stays
        // loaded along with every row below.
        assertEquals("[false, false, true, true, true, true, true, true, true, true]", loaded(list));
    }

    @Test
    public void aLongRowOpensViewAllAndAnSvodRowHandsOverItsCellSizes() throws Exception {
        AppStart.start();
        Utility page = Answers.page();
        JSONArray channels = new JSONArray();
        // Sixteen channels make a long row, which offers "view all".
        for (int i = 0; i < 16; i++) {
            channels.put(new JSONObject().put("id", "c" + i).put("contentType", "CHANNEL").put("channelNumber", i));
        }
        page.set("ALL_CHANNELS", channels.toString());
        page.updateBootSection("favorites");
        AppStart.settle();
        // Four downs, one left, then enter. The checks below show that this path ends on the
        // channel row's view-all.
        for (int keyCode : new int[]{40, 40, 40, 40, 37, 13}) {
            page.handleNativeKeyboardEvent("{\"keyCode\":" + keyCode + "}");
            ShadowLooper.idleMainLooper();
        }

        JSONObject viewAll = new JSONObject(page.getCurrentData());
        // PageWebView.events records what was sent to the page, and the last event must be
        // VIEW_ALL.
        assertEquals("VIEW_ALL", PageWebView.events.get(PageWebView.events.size() - 1).optString("name"));
        assertEquals("all_channels", viewAll.optString("id"));
        // The view-all data carries all 16 channels, not only the cells the row shows.
        assertEquals(16, viewAll.optJSONArray("fullDataArray").length());

        HomeView home = (HomeView) page.getActiveView();
        for (Object row : home.list.rows) {
            if (((UniverseListRow) row).service.id.equals("series_row")) {
                ((UniverseListRow) row).onViewAll();
            }
        }
        viewAll = new JSONObject(page.getCurrentData());
        // The sizes reach the page in pixels: 150 dp and 220 dp converted by the view's dpToPx.
        assertEquals(home.dpToPx(150), viewAll.optInt("innerCellWidth"));
        assertEquals(home.dpToPx(220), viewAll.optInt("innerCellHeight"));
    }

    @Test
    public void newDataForARowReplacesItsCells() throws Exception {
        AppStart.start();
        UniverseListRow channels = row((HomeView) Answers.page().getActiveView(), "all_channels");
        // Loads the channel row on demand rather than waiting for focus to reach it.
        channels.loadService();
        AppStart.settle();
        UniverseContentList cells = channels.contentList;
        // containerCells is private, so it is read by reflection to count the cell views.
        ViewGroup container = ReflectionHelpers.getField(cells, "containerCells");
        assertEquals(4, container.getChildCount());

        // The looper is idled before counting, so a rebuild the list posts to the main thread has
        // run.
        cells.setDataArray(new JSONArray().put(cells.dataArray.optJSONObject(0)));
        ShadowLooper.idleMainLooper();

        assertEquals(1, container.getChildCount());
    }

    @Test
    public void aServiceAppendedToTheHomeListIsAddedAsOneRow() throws Exception {
        AppStart.start();
        UniverseListEx list = ((HomeView) Answers.page().getActiveView()).list;
        JSONArray services = new JSONArray();
        // The new array starts with the list's own services, and one extra is appended.
        for (int i = 0; i < list.services.length(); i++) {
            services.put(list.services.opt(i));
        }
        UniverseListService extra = new UniverseListService();
        extra.id = "extra_row";
        services.put(extra);

        list.updateServices(services);
        // Passing the same array twice must still leave exactly one row per service, so extra_row
        // is not added twice.
        list.updateServices(services);
        ShadowLooper.idleMainLooper();

        assertEquals(services.length(), list.rows.size());
    }

    @Test
    public void aRowsWidthsCountItsLastCellFocusedAndKeepAnUnsetFocusedWidth() throws Exception {
        MainActivity activity = AppStart.start();
        UniverseContentList list = new UniverseContentList(activity);
        list.spacing = 10;
        list.layout = new JSONArray().put(new JSONObject().put("width", 100).put("focusedWidth", 200))
                .put(new JSONObject().put("width", 110).put("focusedWidth", 210));
        list.dataArray = new JSONArray().put(new JSONObject()).put(new JSONObject());
        // 100 + 10 + 210 + 10 = 330. The first cell counts its plain width and the last its
        // focused width, and spacing follows every cell, including the last.
        assertEquals(100 + 10 + 210 + 10, list.getContentWidth());

        list.setDataArray(new JSONArray());
        ShadowLooper.idleMainLooper();
        // An empty list must take a tick without throwing.
        list.onTick();

        UniverseListRow row = new UniverseListRow(activity);
        row.service = new UniverseListService();
        row.service.cellWidth = 300;
        // The service asks for 300, but the focused width set beforehand, 528, must survive
        // generateLayout.
        row.contentList.setFocusedCellWidth(528);
        row.generateLayout();
        assertEquals(528, row.contentList.focusedCellWidth);
    }

    @Test
    public void focusEntersAScrolledListAtItsFirstVisibleRow() throws Exception {
        MainActivity activity = AppStart.start();
        UniverseList list = new UniverseList(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(list,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        JSONArray services = new JSONArray();
        for (int i = 0; i < 12; i++) {
            UniverseListService service = new UniverseListService();
            service.id = "row_" + i;
            services.put(service);
        }
        list.setServices(services);
        ShadowLooper.idleMainLooper();
        ((LinearLayoutManager) list.listViewRecycler.getLayoutManager()).scrollToPositionWithOffset(5, 0);
        ShadowLooper.idleMainLooper();

        list.focusIn(null);

        assertSame(list.listViewRecycler.findViewHolderForAdapterPosition(5).itemView, list.getFocusedComponent());
    }

    @Test
    public void cellsShowTheLogoTitleAndReminderWhereTheyBelong() throws Exception {
        MainActivity activity = AppStart.start();
        // Each cell test installs a new ParentalControlManager on the shared proxy before setting
        // data.
        BackendProxy.getInstance().mParentalControlManager = new ParentalControlManager();
        ChannelContentCell tile = new ChannelContentCell(activity);
        tile.setData(new JSONObject().put("id", "ch-1").put("contentType", "CHANNEL"));
        assertEquals(View.VISIBLE, tile.mChannelLogo.getVisibility());
        // A tile whose id is "add" and which has no content type hides the logo.
        tile.setData(new JSONObject().put("id", "add"));
        assertEquals(View.GONE, tile.mChannelLogo.getVisibility());

        ContentViewCell cell = new ContentViewCell(activity);
        cell.setData(new JSONObject().put("id", "prog-1").put("contentType", "PROGRAM")
                .put("startTime", "2024-04-05T19:00:00.000Z").put("endTime", "2024-04-05T20:00:00.000Z"));
        assertEquals(View.VISIBLE, cell.mInfoHolder.getVisibility());

        cell.setCellSize(new Point(cell.dpToPx(200), cell.dpToPx(300)));
        // The expected top is the cell's 300 dp height minus the overlay's top margin and height,
        // then minus a further 18 dp and 6 dp, all in pixels.
        int reminderTop = cell.dpToPx(300) - cell.obtainOverlayTopMargin() - cell.obtainOverlayHeight() - cell.dpToPx(18) - cell.dpToPx(6);
        assertEquals(reminderTop, ((FrameLayout.LayoutParams) cell.mReminderIcon.getLayoutParams()).topMargin);
    }

    @Test
    public void aCellRefreshedOffTheMainThreadIsLaidOutOnIt() throws Exception {
        MainActivity activity = AppStart.start();
        BackendProxy.getInstance().mParentalControlManager = new ParentalControlManager();
        ContentViewCell cell = new ContentViewCell(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(cell);
        cell.setData(new JSONObject().put("id", "vod-1").put("contentType", "VOD").put("vodType", "1").put("name", "The Red Horizon"));
        ShadowLooper.idleMainLooper();

        Throwable[] failure = new Throwable[1];
        // An exception on another thread would not fail the test, so it is caught and kept for the
        // check below.
        Thread refresher = new Thread(() -> {
            try {
                cell.update();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        refresher.start();
        refresher.join();
        // Idling the looper after join runs any layout work the update posted to the main thread.
        ShadowLooper.idleMainLooper();

        assertNull(failure[0]);
    }

    private static UniverseListRow row(HomeView home, String id) {
        for (Object row : home.list.rows) {
            if (((UniverseListRow) row).service.id.equals(id)) {
                return (UniverseListRow) row;
            }
        }
        throw new AssertionError("home has no row " + id);
    }

    private static String loaded(UniverseListEx list) {
        List<Boolean> loaded = new ArrayList<>();
        // Lists serviceLoaded row by row, giving a string such as "[true, false]" to compare.
        list.rows.forEach(row -> loaded.add(((UniverseListRow) row).serviceLoaded));
        return loaded.toString();
    }
}
