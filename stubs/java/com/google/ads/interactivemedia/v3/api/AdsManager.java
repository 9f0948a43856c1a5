// Stand-in for the IMA ad SDK (can't be had here): plays the ads of one loaded ad tag or response
// one after the other and sends their events to its listeners: STARTED when an ad plays, COMPLETED
// once its duration has passed (on the main looper's clock), SKIPPED when skip() is called.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {

    private final List<Ad> ads;
    private final List<AdEvent.AdEventListener> adEventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable adCompleted = this::onAdCompleted;
    private int currentAdIndex = -1;
    private boolean destroyed;

    public AdsManager(List<Ad> ads) {
        this.ads = new ArrayList<>(ads);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        adEventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    /**
     * Starts the first ad. Does nothing once started, after destroy or without ads.
     */
    public void start() {
        if (destroyed || currentAdIndex >= 0 || ads.isEmpty()) {
            return;
        }
        playAd(0);
    }

    /**
     * The ad that is playing, or null.
     */
    public Ad getCurrentAd() {
        if (currentAdIndex < 0 || currentAdIndex >= ads.size()) {
            return null;
        }
        return ads.get(currentAdIndex);
    }

    /**
     * The offsets in seconds of the pods of the ads, in ad order (0 pre-roll, -1 post-roll).
     */
    public List<Float> getAdCuePoints() {
        List<Float> cuePoints = new ArrayList<>();
        for (Ad ad : ads) {
            AdPodInfo podInfo = ad.getAdPodInfo();
            float offset = podInfo != null ? (float) podInfo.getTimeOffset() : 0f;
            if (!cuePoints.contains(offset)) {
                cuePoints.add(offset);
            }
        }
        return cuePoints;
    }

    /**
     * Skips the playing ad if it is skippable, and starts the next one.
     */
    public void skip() {
        Ad ad = getCurrentAd();
        if (destroyed || ad == null || !ad.isSkippable()) {
            return;
        }
        mainHandler.removeCallbacks(adCompleted);
        fire(AdEvent.AdEventType.SKIPPED, ad);
        playAd(currentAdIndex + 1);
    }

    /**
     * Reports a click on the playing ad.
     */
    public void clicked() {
        Ad ad = getCurrentAd();
        if (!destroyed && ad != null) {
            fire(AdEvent.AdEventType.CLICKED, ad);
        }
    }

    /**
     * Stops the ads and drops the listeners.
     */
    public void destroy() {
        destroyed = true;
        currentAdIndex = -1;
        mainHandler.removeCallbacks(adCompleted);
        adEventListeners.clear();
        adErrorListeners.clear();
    }

    private void playAd(int index) {
        if (destroyed) {
            return;
        }
        currentAdIndex = index;
        Ad ad = getCurrentAd();
        if (ad != null) {
            fire(AdEvent.AdEventType.STARTED, ad);
            mainHandler.postDelayed(adCompleted, Math.round(ad.getDuration() * 1000));
        }
    }

    private void onAdCompleted() {
        fire(AdEvent.AdEventType.COMPLETED, getCurrentAd());
        playAd(currentAdIndex + 1);
    }

    private void fire(AdEvent.AdEventType type, Ad ad) {
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : adEventListeners) {
            listener.onAdEvent(event);
        }
    }
}
