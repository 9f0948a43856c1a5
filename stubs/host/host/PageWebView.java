package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.mivanix.orbitnow.middleware.Utility;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the web page (assets/EPG/index.html) and its script engine: Robolectric's WebView runs
 * no JavaScript. When the shell loads the page, this makes the bridge calls the page makes at boot,
 * in its order; each javascript:NativeBridge.dispatch('…') URL the shell loads is recorded as an event,
 * and keyDown events are handed on to the native screen as the page does. As in a real WebView, a
 * javascript: URL runs in the page and leaves the page's URL (getOriginalUrl) as it was.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    public static final String PAGE_URL = "file:///android_asset/EPG/index.html";
    private static final String DISPATCH = "javascript:NativeBridge.dispatch('";

    /** Every event the shell sent to the page, in order. */
    public static final List<JSONObject> events = new ArrayList<>();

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

    /** The page's window "load" handler. */
    private void boot() {
        Utility utility = (Utility) getJavascriptInterface("Utility");
        utility.set("THEME_ASSETS_MAP", "{\"logo\":{\"value\":\"\",\"extension\":\"\"}}");
        utility.activateNativeView("homeview", "{}");
        utility.hideNativeLoader();
    }

    /** The page's NativeBridge.dispatch. */
    private void dispatch(String json) {
        try {
            JSONObject event = new JSONObject(json);
            events.add(event);
            JSONObject data = event.optJSONObject("data");
            if ("keyDown".equals(event.optString("name")) && data != null) {
                Utility utility = (Utility) getJavascriptInterface("Utility");
                utility.handleNativeKeyboardEvent(new JSONObject().put("keyCode", data.optInt("keyCode")).toString());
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
