package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.middleware.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the web page (assets/EPG/index.html) and its script engine: Robolectric's WebView runs
 * no JavaScript. When the shell loads the page, this makes the bridge calls the page makes at boot,
 * in its order; each javascript:NativeBridge.dispatch('…') URL the shell loads is recorded as an event,
 * and keyDown events are handed on to the native screen, or to the header while TOGGLE_HEADER has
 * opened it (until HIDE_HEADER or the next TOGGLE_HEADER), as the page does. As in a real WebView, a
 * javascript: URL runs in the page and leaves the page's URL (getOriginalUrl) as it was.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    public static final String PAGE_URL = "file:///android_asset/EPG/index.html";
    private static final String DISPATCH = "javascript:NativeBridge.dispatch('";

    /** Every event the shell sent to the page, in order. */
    public static final List<JSONObject> events = new ArrayList<>();

    /** The theme's placeholder art (SVG), as the page gets it with its theme. */
    private static final String THEME_ICONS = "[" + icon("loading_image_landscape", "#1B2A4A") + "," + icon("loading_image_portrait", "#1B2A4A")
            + "," + icon("missing_image_landscape", "#2F0155") + "," + icon("missing_image_portrait", "#2F0155") + "]";
    /** The operator's barker channel (What's On) and the profile's favourite channels, ids of the backend's channels. */
    private static final String BARKER = "ch-4";
    private static final List<String> FAVOURITES = List.of("ch-1", "ch-3");

    /** Whether the header is open, so that keys go to it. */
    private boolean inHeader;

    private static String icon(String name, String colour) {
        return "{\"name\":\"" + name + "\",\"extension\":\"svg\",\"value\":\"<svg xmlns='http://www.w3.org/2000/svg' width='160' height='90'>"
                + "<rect width='160' height='90' fill='" + colour + "'/></svg>\"}";
    }

    /** The last URL loaded that is not a javascript: URL. */
    private String pageUrl;

    @Implementation
    protected String getOriginalUrl() {
        return pageUrl;
    }

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (!url.startsWith("javascript:")) {
            pageUrl = url;
        }
        if (url.startsWith(PAGE_URL)) {
            new Handler(Looper.getMainLooper()).post(this::boot);
        } else if (url.startsWith(DISPATCH) && url.endsWith("')")) {
            dispatch(unescape(url.substring(DISPATCH.length(), url.length() - 2)));
        }
    }

    /**
     * The page's window "load" handler: it hands the native screens what it holds (theme, rating
     * names, the profile's recordings, the backend's channels with the barker channel, the
     * profile's favourites), builds the header and opens home.
     */
    private void boot() {
        Utility utility = (Utility) getJavascriptInterface("Utility");
        inHeader = false;
        utility.set("THEME_ASSETS_MAP", "{\"logo\":{\"value\":\"\",\"extension\":\"\"}}");
        utility.set("THEME_ASSETS", THEME_ICONS);
        utility.set("RATINGS_MAP", "{\"0\":\"G\",\"1\":\"PG\",\"2\":\"PG-13\",\"3\":\"R\"}");
        utility.set("RECORDINGS", "[]");
        JSONArray channels = backend("/content", "{\"categoryId\":\"all_channels\"}").optJSONArray("list");
        if (channels != null) {
            JSONObject map = new JSONObject();
            JSONObject favourites = new JSONObject();
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.optJSONObject(i);
                String id = channel.optString("id");
                put(map, id, channel);
                if (id.equals(BARKER)) {
                    put(map, "barker_channel", channel);
                }
                if (FAVOURITES.contains(id)) {
                    put(favourites, id, put(new JSONObject(), "contentId", id));
                }
            }
            utility.set("ALL_CHANNELS", channels.toString());
            utility.set("ALL_CHANNELS_MAP", map.toString());
            utility.set("FAVORITES_MAP", favourites.toString());
        }
        utility.buildHeader();
        utility.activateNativeView("homeview", "{}");
        utility.hideNativeLoader();
    }

    /** The data of the backend's answer to a request (empty when it doesn't answer), as the page's own requests get it. */
    private static JSONObject backend(String path, String request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(LocalStorage.getString("BACKEND") + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            }
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The page's NativeBridge.dispatch. */
    private void dispatch(String json) {
        try {
            JSONObject event = new JSONObject(json);
            events.add(event);
            JSONObject data = event.optJSONObject("data");
            Utility utility = (Utility) getJavascriptInterface("Utility");
            String name = event.optString("name");
            if ("keyDown".equals(name) && data != null) {
                String key = new JSONObject().put("keyCode", data.optInt("keyCode")).toString();
                if (inHeader) {
                    utility.handleNativeHeaderKeyboardEvent(key);
                } else {
                    utility.handleNativeKeyboardEvent(key);
                }
            } else if ("TOGGLE_HEADER".equals(name) || "HIDE_HEADER".equals(name)) {
                inHeader = !inHeader && name.equals("TOGGLE_HEADER");
                if (inHeader) {
                    utility.showHeader();
                } else {
                    utility.hideHeader();
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("the page got an event that is not JSON: " + json, e);
        }
    }

    /** Reads a single-quoted JavaScript string literal's body. */
    private static String unescape(String literal) {
        StringBuilder out = new StringBuilder(literal.length());
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\\' && i + 1 < literal.length()) {
                c = literal.charAt(++i);
            }
            out.append(c);
        }
        return out.toString();
    }
}
