package com.mivanix.orbitnow;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbevio.core.components.UIComponent;
import com.mivanix.orbitnow.middleware.Utility;

import host.AppStart;
import host.PageWebView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The user's side of the native screens in tests: the remote's keys, what has focus, the texts shown. */
final class Screens {

    /**
     * Presses on the remote: the shell sends each to the page as keyDown, and the page hands it to the
     * native screen (or to the header while it is open). The shell drops a key within 50 ms of the
     * last. The page's events are recorded afresh.
     */
    static void press(int... keyCodes) throws InterruptedException {
        PageWebView.events.clear();
        for (int keyCode : keyCodes) {
            Thread.sleep(60);
            PageSide.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            PageSide.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            ShadowLooper.idleMainLooper();
        }
    }

    /** The page leaves its native screen for another one, as it does when the user goes there. */
    static UIComponent open(String view) throws Exception {
        Utility page = Utility.instance;
        PageSide.call(page::deActivateNativeView);
        PageSide.call(() -> page.activateNativeView(view, "{}"));
        AppStart.settle();
        return page.getActiveView();
    }

    /** The names of the events the shell sent to the page, other than the keys it passed on. */
    static List<String> said() {
        List<String> names = PageSide.eventNames();
        names.removeAll(List.of("keyDown", "keyUp"));
        return names;
    }

    /** The innermost component of the chain of focused components from this one. */
    static UIComponent focused(UIComponent view) {
        while (view.focusedComponent != null) {
            view = view.focusedComponent;
        }
        return view;
    }

    static String focusedId(UIComponent view) {
        UIComponent leaf = focused(view);
        return leaf.data == null ? null : leaf.data.optString("id");
    }

    /** The first label under a view. */
    static TextView label(View view) {
        for (int i = 0; !(view instanceof TextView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView label = label(((ViewGroup) view).getChildAt(i));
            if (label != null) {
                return label;
            }
        }
        return view instanceof TextView ? (TextView) view : null;
    }

    /** The non-empty texts of the shown labels under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
