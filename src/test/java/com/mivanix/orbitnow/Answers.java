package com.mivanix.orbitnow;

import static org.junit.Assert.assertEquals;

import com.mivanix.orbitnow.interfaces.ServiceDelegate;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;

import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Waits for the app's answers from the backend, which come on OkHttp's threads, running the main thread's work meanwhile. */
public final class Answers {

    private Answers() {
    }

    /** Makes a call with a callback and returns what the callback got first. */
    public static <T> T of(Consumer<Consumer<T>> call) {
        AtomicReference<T> value = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        call.accept(result -> {
            if (done.getCount() > 0) {
                value.set(result);
                done.countDown();
            }
        });
        try {
            for (int round = 0; round < 200 && !done.await(50, TimeUnit.MILLISECONDS); round++) {
                ShadowLooper.idleMainLooper();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals("no answer came", 0, done.getCount());
        return value.get();
    }

    /** Loads a row service as its row does and returns the list it reported. */
    public static JSONArray loaded(UniverseListService service) {
        return of(done -> {
            service.delegate = new ServiceDelegate() {
                @Override
                public void serviceWillStartLoading() {
                }

                @Override
                public void serviceDidFinishLoading() {
                    done.accept(service.dataArray);
                }

                @Override
                public void serviceDataUpdate() {
                }

                @Override
                public void serviceDataUpdate(JSONObject jsonObject) {
                }
            };
            service.loadContent();
        });
    }

    /** The Utility bridge the page calls, as registered on the app's WebView. */
    public static Utility page() {
        return (Utility) ((PageWebView) Shadow.extract(Utility.instance.mainWebView)).getJavascriptInterface("Utility");
    }

    public static List<String> ids(JSONArray items) {
        return ids(items, "id");
    }

    public static List<String> ids(JSONArray items, String key) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            ids.add(items.optJSONObject(i).optString(key));
        }
        return ids;
    }

    /** A time as the backend's answers write it: yyyy-MM-dd'T'HH:mm:ss.SSS'Z', in UTC. */
    public static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
