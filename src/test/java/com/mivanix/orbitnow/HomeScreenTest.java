/*
 * Robolectric tests of the home screen on the TV-screen configuration, with PageWebView shadowing
 * the WebView. Each test starts the app through PageSide.start() and drives it by remote key
 * presses and by calls to the Utility bridge the page uses. Tests assert on the events the page
 * receives (said, PageSide.eventNames), the focused tile's id, visible texts and the centre pixels
 * of shown bitmaps. Private fields of the views are read by reflection. Native graphics mode makes
 * bitmap pixels real, so centre() reads actual colours.
 */
package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.PageSide.call;
import static com.mivanix.orbitnow.Screens.focused;
import static com.mivanix.orbitnow.Screens.focusedId;
import static com.mivanix.orbitnow.Screens.label;
import static com.mivanix.orbitnow.Screens.open;
import static com.mivanix.orbitnow.Screens.press;
import static com.mivanix.orbitnow.Screens.said;
import static com.mivanix.orbitnow.Screens.texts;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbevio.core.components.AppHeaderNormal;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.cells.HomeChannelCell;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.services.UniverseListService;
import com.mivanix.orbitnow.services.home.ResumeListeningService;
import com.mivanix.orbitnow.utils.FontManager;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The native home screen as the page opens it at boot: hero over the backend's rows, walked with the remote. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /** The backend's answers to what the last keys asked for come in before the next test starts its app. */
    @After
    public void answersComeIn() {
        // Lets the backend answers that the last key presses asked for arrive before the next test
        // starts, so they cannot land in that test's app.
        AppStart.settle();
    }

    @Test
    public void theRemoteWalksTheRowsOpensATileAndGoesIntoTheHeaderAndBack() throws Exception {
        Utility page = PageSide.start();
        HomeView home = (HomeView) page.getActiveView();
        // The home view must already show the hero title, the subscribe button and a row title
        // before any key is pressed.
        assertTrue(texts(home).toString(), texts(home).containsAll(List.of("The Red Horizon", "Subscribe", "New Releases")));
        UIImageView background = ReflectionHelpers.getField(home, "fullscreen");
        // The fullscreen background shows its bitmap at once, and some image view under home shows
        // the second colour.
        assertEquals(Color.rgb(196, 90, 40), centre(background.getIcon()));
        assertTrue(pictures(home).contains(Color.rgb(178, 34, 52)));
        // The left nav icon is a PictureDrawable, so pictures() skips it.
        assertTrue(home.navLeftIcon.getIcon().getDrawable() instanceof PictureDrawable);
        View play = ReflectionHelpers.getField(ReflectionHelpers.getField(home, "heroContent"), "mPlayButton");
        // The hero play button's label uses the POP_REGULAR typeface; in Arabic NativeKeysTest
        // expects TAJAWAL_TEXT_REGULAR instead.
        assertSame(FontManager.getTypeFace(FontManager.POP_REGULAR), label(play).getTypeface());

        // DOWN leaves the hero for the first row, where vod-4 takes focus; two RIGHT presses then
        // reach vod-2, whose description shows.
        press(KEYCODE_DPAD_DOWN);
        assertEquals("vod-4", focusedId(home));
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals("vod-2", focusedId(home));
        assertTrue(texts(home).toString(), texts(home).contains("Two sisters reopen their father's harbour cafe."));
        // The background is not checked until a second of main-looper time has passed and the
        // answers have settled; only then must it show vod-2's colour.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppStart.settle();
        assertEquals(Color.rgb(20, 110, 160), centre(((UIImageView) ReflectionHelpers.getField(home, "fullscreen")).getIcon()));
        press(KEYCODE_DPAD_DOWN);
        assertEquals("vod-1", focusedId(home));
        press(KEYCODE_DPAD_CENTER);
        // CENTER on vod-1 sends exactly these two events, in this order, and the page's current
        // data becomes vod-1.
        assertEquals(List.of("logContentClicked", "OPEN_DETAILS"), said());
        assertEquals("vod-1", new JSONObject(call(page::getCurrentData)).getString("id"));

        // LEFT from the first tile opens the header; DOWN then moves focus inside the header's
        // menu while home keeps vod-1 focused.
        press(KEYCODE_DPAD_LEFT);
        assertEquals(List.of("TOGGLE_HEADER"), said());
        assertEquals(View.VISIBLE, page.appHeader.getVisibility());
        press(KEYCODE_DPAD_DOWN);
        AppHeaderNormal header = (AppHeaderNormal) page.appHeader.getSelectedHeader();
        assertEquals("live_tv", focusedId(header.menuListView));
        assertEquals("vod-1", focusedId(home));
        // RIGHT leaves the header: it is hidden and the live_tv universe opens.
        press(KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("HIDE_HEADER", "OPEN_UNIVERSE"), said());
        assertEquals("live_tv", new JSONObject(call(page::getCurrentData)).getString("id"));
        assertFalse(page.appHeader.isShown());
        // Home kept its focus on vod-1 through the header trip, so one RIGHT lands on vod-2.
        press(KEYCODE_DPAD_RIGHT);
        assertEquals("vod-2", focusedId(home));
    }

    @Test
    public void theHeroPlaysEachItemItsWayAndKeepsOneSetOfDots() throws Exception {
        Utility page = PageSide.start();
        HomeView home = (HomeView) page.getActiveView();
        UIComponent hero = ReflectionHelpers.getField(home, "heroContent");
        ViewGroup dots = ReflectionHelpers.getField(hero, "mPager");

        // The hero's second item is a channel: RIGHT plays it and logs an event, in either order
        // since containsAll ignores it.
        press(KEYCODE_DPAD_RIGHT);
        assertTrue(said().toString(), said().containsAll(List.of("PLAY_HC_CHANNEL", "logFirebaseEvent")));
        JSONObject channel = new JSONObject(call(page::getCurrentData));
        assertEquals("ch-1", channel.getString("id"));
        JSONObject onNow = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById("ch-1")
                .getJSONObject("currentProgram").getJSONObject("current");
        // The hero shows the name of the programme the channel currently airs, taken from the
        // channels manager, and its image stays visible.
        assertTrue(texts(hero).toString(), texts(hero).contains(Tools.get(onNow, "name")));
        assertFalse(((UIComponent) ReflectionHelpers.getField(hero, "mImage")).isHidden());

        press(KEYCODE_DPAD_RIGHT);
        // Moving on to a trailer item releases the channel's session and plays the trailer; CENTER
        // then plays the hero content.
        assertTrue(said().toString(), said().containsAll(List.of("RELEASE_SESSION", "PLAY_HC_TRAILER")));
        assertEquals("vod-5", new JSONObject(call(page::getCurrentData)).getString("contentId"));
        press(KEYCODE_DPAD_CENTER);
        assertTrue(said().toString(), said().contains("PLAY_HERO_CONTENT"));

        // Activating homeview again must not add a second set of dots: there are still 5, and
        // after one RIGHT only the dot at index 1 is selected.
        call(() -> page.activateNativeView("homeview", "{}"));
        AppStart.settle();
        press(KEYCODE_DPAD_RIGHT);
        assertEquals(5, dots.getChildCount());
        for (int i = 0; i < dots.getChildCount(); i++) {
            assertEquals(i == 1, (boolean) ReflectionHelpers.getField(dots.getChildAt(i), "selected"));
        }
    }

    @Test
    public void aFocusedChannelShowsWhatIsOnAndAFocusedProgrammeItsDetails() throws Exception {
        Utility page = PageSide.start();
        // Home is opened after a profile is set.
        call(() -> page.set("SELECTED_PROFILE", "{\"loginName\":\"anna\",\"level\":\"18\"}"));
        HomeView home = (HomeView) open("homeview");

        // Presses DOWN at most 12 times until a channel cell has focus, so a missing channel row
        // ends the loop instead of hanging.
        for (int i = 0; i < 12 && !(focused(home) instanceof HomeChannelCell); i++) {
            press(KEYCODE_DPAD_DOWN);
        }
        AppStart.settle();
        UIComponent tile = focused(home);
        JSONObject onNow = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(tile.data.getString("id"))
                .getJSONObject("currentProgram");
        // The asset URL is cut at its last /download/ to find the stub file; e.g. a URL ending in
        // /download/a.png reads stubs/host/backend/download/a.png, whose pixel at (0,0) must match
        // the tile's programme image centre.
        File thumbnail = new File("stubs/host/backend/download/" + Tools.getAsset(onNow, "thumbnail").replaceAll(".*/download/", ""));
        assertEquals(ImageIO.read(thumbnail).getRGB(0, 0), centre(((UIImageView) ReflectionHelpers.getField(tile, "programImage")).getIcon()));

        // The same bounded walk, down to the first programme tile; the hero then shows its name
        // and the word Program.
        for (int i = 0; i < 12 && !ContentModel.isProgram(focused(home).data); i++) {
            press(KEYCODE_DPAD_DOWN);
        }
        AppStart.settle();
        UIComponent hero = ReflectionHelpers.getField(home, "heroContent");
        assertTrue(texts(hero).toString(), texts(hero).containsAll(List.of(Tools.get(focused(home).data, "name"), "Program")));
    }

    @Test
    public void heroItemsComingAfterThePageLeftHomeAreDropped() throws Exception {
        Utility page = PageSide.start();

        // Home is deactivated and then activated and deactivated again within one call; after
        // settling, the hero answers still coming in must not bring a view back.
        call(page::deActivateNativeView);
        call(() -> {
            page.activateNativeView("homeview", "{}");
            page.deActivateNativeView();
        });
        AppStart.settle();

        assertNull(page.getActiveView());
        assertEquals("SHOW_BG", PageSide.eventNames().get(PageSide.eventNames().size() - 1));
    }

    @Test
    public void thePageHidesAndShowsHomeAndItsBackground() throws Exception {
        Utility page = PageSide.start();
        HomeView home = (HomeView) page.getActiveView();
        UIImageView background = ReflectionHelpers.getField(home, "fullscreen");

        // hideNativeView makes the native view INVISIBLE and records SHOW_BG as the first page
        // event; showNativeView restores VISIBLE.
        call(page::hideNativeView);
        assertEquals(View.INVISIBLE, page.nativeView.getVisibility());
        assertEquals("SHOW_BG", PageSide.eventNames().get(0));
        call(page::showNativeView);
        assertEquals(View.VISIBLE, page.nativeView.getVisibility());

        // The fullscreen background is hidden and shown separately from the native view.
        call(page::hideFullScreenImage);
        assertTrue(background.isHidden());
        call(page::displayFullScreenImage);
        assertFalse(background.isHidden());
    }

    @Test
    public void theResumeRowsKeepTheLatestBookmarkOfEachSeriesAndBookInItsPlace() throws Exception {
        Utility page = PageSide.start();
        // Series-1 has three episodes, book ab-1 three chapters and book ab-2 one, each with a
        // larger day meaning a later update.
        JSONObject series = new JSONObject().put("id", "series-1");
        JSONObject bookA = new JSONObject().put("id", "ab-1");
        JSONArray bookmarks = new JSONArray().put(bookmark("vod-1", "VOD", 1))
                .put(bookmark("ep-1", "EPISODE", 1).put("series", series)).put(bookmark("ep-2", "EPISODE", 2).put("series", series))
                .put(bookmark("ep-3", "EPISODE", 3).put("series", series))
                .put(bookmark("chapter-b1", "CHAPTER", 1).put("audiobook", new JSONObject().put("id", "ab-2")))
                .put(bookmark("chapter-a1", "CHAPTER", 1).put("audiobook", bookA)).put(bookmark("chapter-a2", "CHAPTER", 2).put("audiobook", bookA))
                .put(bookmark("chapter-a3", "CHAPTER", 3).put("audiobook", bookA));
        call(() -> page.set("SELECTED_PROFILE", "{\"loginName\":\"anna\",\"level\":\"18\"}"));
        call(() -> page.set("BOOKMARK_LIST", bookmarks.toString()));
        // The resume row is reloaded from the BOOKMARK_LIST that was just stored.
        call(page::reloadResumeViewingRow);

        // Finds the row service with id resume_viewing; if several match, the last one wins.
        JSONArray rows = ReflectionHelpers.getField(page.getActiveView(), "services");
        UniverseListService resume = null;
        for (int i = 0; i < rows.length(); i++) {
            resume = ((UniverseListService) rows.get(i)).id.equals("resume_viewing") ? (UniverseListService) rows.get(i) : resume;
        }
        // Only the latest episode of the series (ep-3) follows the VOD; audiobooks are left out of
        // this row.
        assertEquals(List.of("vod-1", "ep-3"), Answers.ids(resume.dataArray));
        // The audio list keeps ab-2's chapter first, in its bookmark's place, and only ab-1's
        // latest chapter (a3).
        assertEquals(List.of("chapter-b1", "chapter-a3"), Answers.ids(new ResumeListeningService().filterAudios()));
    }

    /** A bookmark of an unfinished item, updated on that day of April 2024. */
    private static JSONObject bookmark(String id, String contentType, int day) throws Exception {
        // The day is appended after a fixed 0, so only 1 to 9 give a two-digit day; 3 gives 03.
        return new JSONObject().put("id", id).put("contentType", contentType).put("position", 60).put("exitPoint", 0)
                .put("updatedAt", "2024-04-0" + day + "T10:00:00.000Z");
    }

    /** The centre pixel of each bitmap the image views under a view show. */
    private static Set<Integer> pictures(View view) {
        // Walks the whole tree depth first; only ImageViews holding a BitmapDrawable add a pixel,
        // and equal colours collapse in the set.
        Set<Integer> pictures = new HashSet<>();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            pictures.add(centre((ImageView) view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pictures.addAll(pictures(((ViewGroup) view).getChildAt(i)));
        }
        return pictures;
    }

    /**
     * The view's drawable must be a BitmapDrawable, or the cast throws; integer division picks the
     * pixel, e.g. a 101x51 bitmap gives (50,25).
     */
    private static int centre(ImageView view) {
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }
}
