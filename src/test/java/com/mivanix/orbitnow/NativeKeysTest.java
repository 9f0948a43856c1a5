/*
 * Robolectric tests of key handling: the page's numeric key codes reaching the app as remote keys,
 * focus moving between neighbouring UIComponents, and the Arabic layout. Each test starts the app
 * through PageSide.start() and checks MyApplication.sharedInstance.lastKey, focused components and
 * visible texts.
 */
package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.PageSide.call;
import static com.mivanix.orbitnow.Screens.focusedId;
import static com.mivanix.orbitnow.Screens.label;
import static com.mivanix.orbitnow.Screens.open;
import static com.mivanix.orbitnow.Screens.press;
import static com.mivanix.orbitnow.Screens.texts;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.lanbevio.core.components.UIComponent;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.utils.FontManager;

import host.AppStart;
import host.PageWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Keys the page hands back to the native views, and how the views move focus with them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class NativeKeysTest {

    /** The backend's answers to what the last keys asked for come in before the next test starts its app. */
    @After
    public void answersComeIn() {
        // Lets pending backend answers arrive so they do not reach the next test's app.
        AppStart.settle();
    }

    @Test
    public void thePagesKeyCodesBecomeRemoteKeysWithLeftAndRightMirroredInArabic() throws Exception {
        Utility page = PageSide.start();
        // Each pair is a page keyCode and the remote key it must become; 8, 46 and the unknown 999
        // all become BACK.
        int[][] keys = {{37, KeyEvent.KEYCODE_DPAD_LEFT}, {38, KeyEvent.KEYCODE_DPAD_UP}, {39, KeyEvent.KEYCODE_DPAD_RIGHT},
                {40, KeyEvent.KEYCODE_DPAD_DOWN}, {13, KeyEvent.KEYCODE_DPAD_CENTER}, {57, KeyEvent.KEYCODE_9},
                {8, KeyEvent.KEYCODE_BACK}, {46, KeyEvent.KEYCODE_BACK}, {999, KeyEvent.KEYCODE_BACK}};
        for (int[] key : keys) {
            call(() -> page.handleNativeKeyboardEvent("{\"keyCode\":" + key[0] + "}"));
            assertEquals(key[1], MyApplication.sharedInstance.lastKey);
        }

        // With Arabic set, 37 and 39 swap to RIGHT and LEFT while 38 stays UP, in both the
        // screen's and the header's handler.
        call(() -> page.set("APP_LANGUAGE", "ar"));
        int[][] arabic = {{37, KeyEvent.KEYCODE_DPAD_RIGHT}, {39, KeyEvent.KEYCODE_DPAD_LEFT}, {38, KeyEvent.KEYCODE_DPAD_UP}};
        for (int[] key : arabic) {
            call(() -> page.handleNativeKeyboardEvent("{\"keyCode\":" + key[0] + "}"));
            assertEquals(key[1], MyApplication.sharedInstance.lastKey);
            call(() -> page.handleNativeHeaderKeyboardEvent("{\"keyCode\":" + key[0] + "}"));
            assertEquals(key[1], MyApplication.sharedInstance.lastKey);
        }
    }

    @Test
    public void aKeyTheFocusedChildLeavesMovesFocusToItsNeighbourPassingHiddenOnes() throws Exception {
        PageSide.start();
        // A chain menu, submenu, list, with submenu hidden, so DOWN from menu skips it and lands
        // on list.
        UIComponent screen = new UIComponent(PageSide.activity), menu = new UIComponent(PageSide.activity),
                submenu = new UIComponent(PageSide.activity), list = new UIComponent(PageSide.activity);
        menu.defineNeighbors(null, null, null, submenu);
        submenu.defineNeighbors(null, null, menu, list);
        list.defineNeighbors(null, null, submenu, null);
        submenu.hide();
        screen.setFocusedComponentWith(menu);

        assertTrue(screen.handleKeyboardEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertSame(list, screen.focusedComponent);
        // List has no neighbour below and none set to its left, so both keys return false and
        // focus stays on list.
        assertFalse(screen.handleKeyboardEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertFalse(screen.handleKeyboardEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertSame(list, screen.focusedComponent);
        // Once submenu is shown again, UP from list stops on it.
        submenu.show();
        screen.handleKeyboardEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertSame(submenu, screen.focusedComponent);
    }

    @Test
    public void inArabicTheScreensAreMirroredAndSpeakArabic() throws Exception {
        Utility page = PageSide.start();
        call(() -> page.set("APP_LANGUAGE", "ar"));
        UIComponent home = open("homeview");

        // The native view is mirrored by a horizontal scale of -1.
        assertEquals(-1f, page.nativeView.getScaleX(), 0);
        assertTrue(texts(home).toString(), texts(home).containsAll(List.of("اشترك", "جديدنا", "أفلام ومسلسلات")));
        View play = ReflectionHelpers.getField(ReflectionHelpers.getField(home, "heroContent"), "mPlayButton");
        assertSame(FontManager.getTypeFace(FontManager.TAJAWAL_TEXT_REGULAR), label(play).getTypeface());
        // After DOWN and LEFT, vod-1 has focus and the screen shows the Arabic label tested below.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT);
        assertEquals("vod-1", focusedId(home));
        assertTrue(texts(home).toString(), texts(home).contains("فيلم"));
    }
}
