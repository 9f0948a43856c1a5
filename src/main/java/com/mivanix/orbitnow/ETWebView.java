/*
 * WebView subclass that ignores key events, with static factories that set it up for JavaScript
 * pages: cookies and DOM storage on, no caching, a hardware layer and the app's own web view
 * client. createWebView builds a new view and passes it through initWebView, which can also
 * configure a view inflated from a layout.
 */
package com.mivanix.orbitnow;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivanix.orbitnow.webview.CustomWebViewClient;

public class ETWebView extends WebView {

    public ETWebView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false without calling super, so WebView's own key handling never runs and every
        // key is reported as unhandled.
        return false;
    }

    public ETWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ETWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ETWebView createWebView(Context context) {
        return initWebView(new ETWebView(context));
    }

    public static ETWebView initWebView(ETWebView webView) {
        // Remote debugging of web contents is turned on only when the app is built debuggable,
        // tested through the FLAG_DEBUGGABLE bit; the setting applies to every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new CustomWebViewClient());
        return webView;
    }
}
