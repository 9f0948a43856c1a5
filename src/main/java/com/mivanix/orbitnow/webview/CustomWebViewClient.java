/*
 * Subclasses WebViewClient without overriding anything, so the default behaviour is kept.
 */
package com.mivanix.orbitnow.webview;

import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
}
