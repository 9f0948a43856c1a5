// Stand-in for the IMA ad SDK (can't be had here): requests ads and hands the resulting AdsManager
// to its listeners.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {

    public interface AdsLoadedListener {

        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final Context context;
    private final ImaSdkSettings settings;
    private final List<AdsLoadedListener> adsLoadedListeners = new CopyOnWriteArrayList<>();

    public AdsLoader(Context context, ImaSdkSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        adsLoadedListeners.add(listener);
    }

    /**
     * Requests the ads of an ad tag or of an inline ads response and tells the listeners about the
     * AdsManager. This stand-in neither fetches nor parses the ads, so the manager has no ads.
     */
    public void requestAds(String adTagUrl, String adsResponse) {
        if (adTagUrl == null && adsResponse == null) {
            throw new IllegalArgumentException("Either an ad tag or an ads response is needed");
        }
        AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(new ArrayList<>()));
        for (AdsLoadedListener listener : adsLoadedListeners) {
            listener.onAdsManagerLoaded(event);
        }
    }
}
