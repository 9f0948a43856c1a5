package com.mivanix.orbitnow.middleware;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.PageWebView;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The page's side of the player tests: the bridge objects it calls and the events it gets.
 */
public final class PlayerPage {

    private PlayerPage() {
    }

    /** A bridge object the shell registered on the page's WebView. */
    @SuppressWarnings("unchecked")
    public static <T> T bridge(String name) {
        PageWebView page = Shadow.extract(Utility.instance.mainWebView);
        return (T) page.getJavascriptInterface(name);
    }

    /** The data of the events of that name the page got, in order. */
    public static List<JSONObject> events(String name) {
        return PageWebView.events.stream().filter(e -> name.equals(e.optString("name")))
                .map(e -> e.optJSONObject("data")).collect(Collectors.toList());
    }

    /** The playbackState values of the events of that name, in order. */
    public static List<Integer> states(String name) {
        return events(name).stream().map(data -> data.optInt("playbackState")).collect(Collectors.toList());
    }

    /** Runs main-thread work until the condition holds (stream loads finish on other threads). */
    public static void until(BooleanSupplier condition) {
        // Counted, not timed: Robolectric's clock stands still while idling.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out; the page got " + PageWebView.events);
    }

    /** Waits until the last event of that name reports the playbackState. */
    public static void awaitState(String name, int playbackState) {
        until(() -> {
            List<Integer> states = states(name);
            return !states.isEmpty() && states.get(states.size() - 1) == playbackState;
        });
    }
}
