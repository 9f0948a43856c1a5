package com.mivanix.orbitnow;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivanix.orbitnow.middleware.Utility;

import host.AppStart;
import host.PageWebView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

/** The page's side in tests: the started app's WebView, its registered Utility, calls made on a bridge thread. */
final class PageSide {

    static MainActivity activity;

    /** Starts the app as a TV does and gives the "Utility" object the page sees. */
    static Utility start() {
        activity = AppStart.start();
        PageWebView.events.clear();
        return Answers.page();
    }

    static WebView webView() {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    /** Makes a call on a bridge thread, as the WebView does, without running what it posts to the UI thread. */
    static <T> T onBridge(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        return task.get();
    }

    static void onBridge(Runnable call) throws Exception {
        onBridge(() -> { call.run(); return null; });
    }

    /** A bridge call, then the UI thread runs what it posted. */
    static <T> T call(Callable<T> call) throws Exception {
        T result = onBridge(call);
        ShadowLooper.idleMainLooper();
        return result;
    }

    static void call(Runnable call) throws Exception {
        call(() -> { call.run(); return null; });
    }

    static List<String> eventNames() {
        return PageWebView.events.stream().map(e -> e.optString("name")).collect(Collectors.toList());
    }

    /** The last event of that name the page got. */
    static JSONObject event(String name) {
        for (int i = PageWebView.events.size() - 1; i >= 0; i--) {
            if (name.equals(PageWebView.events.get(i).optString("name"))) {
                return PageWebView.events.get(i);
            }
        }
        throw new AssertionError("no " + name + " among " + eventNames());
    }
}
