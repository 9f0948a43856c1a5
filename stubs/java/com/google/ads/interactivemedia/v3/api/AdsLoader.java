// Stand-in for the IMA ad SDK (can't be had here): requests the ads of an ad tag (fetched over HTTP)
// or of an inline ads response and hands an AdsManager for them to its listeners on the main thread;
// a tag that can't be had or read goes to its error listeners.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {

    public interface AdsLoadedListener {

        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private static final int TIMEOUT_MS = 8000;

    private final Context context;
    private final ImaSdkSettings settings;
    private final List<AdsLoadedListener> adsLoadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdsLoader(Context context, ImaSdkSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        adsLoadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    /**
     * Requests the ads of an ad tag (fetched) or of an inline ads response (see AdTag). The
     * listeners get the AdsManager, or the error listeners the failure, on the main thread.
     */
    public void requestAds(String adTagUrl, String adsResponse) {
        if (adTagUrl == null && adsResponse == null) {
            throw new IllegalArgumentException("Either an ad tag or an ads response is needed");
        }
        new Thread(() -> {
            try {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(
                        AdTag.read(adsResponse != null ? adsResponse : fetch(adTagUrl))));
                mainHandler.post(() -> {
                    for (AdsLoadedListener listener : adsLoadedListeners) {
                        listener.onAdsManagerLoaded(event);
                    }
                });
            } catch (Exception e) {
                AdErrorEvent event = new AdErrorEvent(new AdError(AdError.AdErrorType.LOAD,
                        AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, "Ads of " + adTagUrl + " can't be had: " + e.getMessage()));
                mainHandler.post(() -> {
                    for (AdErrorEvent.AdErrorListener listener : adErrorListeners) {
                        listener.onAdError(event);
                    }
                });
            }
        }, "AdsLoader-request").start();
    }

    private static String fetch(String adTagUrl) throws Exception {
        URLConnection connection = new URL(adTagUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString(StandardCharsets.UTF_8.name());
    }
}
