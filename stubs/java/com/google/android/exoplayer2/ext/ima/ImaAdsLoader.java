// Stand-in for the player's ExoPlayer fork (its IMA extension can't be had here): an AdsLoader for
// one ad tag or ads response. When started it asks the IMA stand-in for an AdsManager, sends the
// manager's events (and load errors) to the listeners given to its Builder, publishes where the ads
// sit and starts them if the player is set to play.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {

        private final Context context;
        private ImaSdkSettings imaSdkSettings;
        private AdEvent.AdEventListener adEventListener;
        private AdErrorEvent.AdErrorListener adErrorListener;
        private long manualScheduleAdDelayMs = C.TIME_UNSET;
        private boolean adUiDisabled;
        private long stallAdTimeoutMs = C.TIME_UNSET;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        /**
         * Delays the ads by the given time, C.TIME_UNSET for no delay.
         */
        public Builder setManualScheduleAdDelayMs(long delayMs) {
            this.manualScheduleAdDelayMs = delayMs;
            return this;
        }

        /**
         * Whether the IMA ad UI is left out.
         */
        public Builder setAdUiDisable(boolean adUiDisabled) {
            this.adUiDisabled = adUiDisabled;
            return this;
        }

        /**
         * How long an ad may stall before it is given up, C.TIME_UNSET for the default.
         */
        public Builder setStallAdTimeoutMs(long stallAdTimeoutMs) {
            this.stallAdTimeoutMs = stallAdTimeoutMs;
            return this;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            if (adTagUri == null) {
                throw new NullPointerException("NULL ad tag is not permitted");
            }
            return new ImaAdsLoader(this, adTagUri, null);
        }

        public ImaAdsLoader buildForAdsResponse(String adsResponse) {
            if (adsResponse == null) {
                throw new NullPointerException("NULL ads response is not permitted");
            }
            return new ImaAdsLoader(this, null, adsResponse);
        }
    }

    private final Uri adTagUri;
    private final String adsResponse;
    private final long manualScheduleAdDelayMs;
    private final boolean adUiDisabled;
    private final long stallAdTimeoutMs;
    private final AdEvent.AdEventListener adEventListener;
    private final AdErrorEvent.AdErrorListener adErrorListener;
    private final com.google.ads.interactivemedia.v3.api.AdsLoader adsLoader;

    private Player player;
    private int[] supportedContentTypes = new int[0];
    private EventListener eventListener;
    private AdViewProvider adViewProvider;
    private AdsManager adsManager;
    private boolean adsRequested;
    private boolean released;

    private ImaAdsLoader(Builder builder, Uri adTagUri, String adsResponse) {
        this.adTagUri = adTagUri;
        this.adsResponse = adsResponse;
        this.manualScheduleAdDelayMs = builder.manualScheduleAdDelayMs;
        this.adUiDisabled = builder.adUiDisabled;
        this.stallAdTimeoutMs = builder.stallAdTimeoutMs;
        this.adEventListener = builder.adEventListener;
        this.adErrorListener = builder.adErrorListener;
        this.adsLoader = new com.google.ads.interactivemedia.v3.api.AdsLoader(builder.context, builder.imaSdkSettings);
        this.adsLoader.addAdsLoadedListener(this::onAdsManagerLoaded);
        if (adErrorListener != null) {
            this.adsLoader.addAdErrorListener(adErrorListener);
        }
    }

    /**
     * The IMA loader the ads are requested with.
     */
    public com.google.ads.interactivemedia.v3.api.AdsLoader getAdsLoader() {
        return adsLoader;
    }

    /**
     * The ad that is playing, or null.
     */
    public Ad getCurrentAd() {
        return adsManager != null ? adsManager.getCurrentAd() : null;
    }

    /**
     * The media of the ad being loaded, or null. This stand-in loads no ad media, so there is
     * none.
     */
    public Uri getLoadingAdAssetUri() {
        return null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        this.supportedContentTypes = Arrays.copyOf(contentTypes, contentTypes.length);
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Requests the ads on the first call, publishes where they sit and starts them if the player
     * is set to play.
     */
    @Override
    public void start(EventListener eventListener, AdViewProvider adViewProvider) {
        if (released) {
            return;
        }
        this.eventListener = eventListener;
        this.adViewProvider = adViewProvider;
        if (!adsRequested) {
            adsRequested = true;
            adsLoader.requestAds(adTagUri != null ? adTagUri.toString() : null, adsResponse);
        } else {
            publishAdsState();
        }
    }

    @Override
    public void stop() {
        this.eventListener = null;
        this.adViewProvider = null;
    }

    @Override
    public void release() {
        released = true;
        stop();
        player = null;
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
    }

    /**
     * Reports the failure to the ad error listener.
     */
    @Override
    public void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception) {
        if (adErrorListener == null) {
            return;
        }
        AdError error = new AdError(AdError.AdErrorType.PLAY, AdError.AdErrorCode.VIDEO_PLAY_ERROR,
                "Failed to prepare ad " + adIndexInAdGroup + " of ad group " + adGroupIndex + ": " + exception.getMessage());
        adErrorListener.onAdError(new AdErrorEvent(error));
    }

    private void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        if (released) {
            return;
        }
        adsManager = event.getAdsManager();
        if (adEventListener != null) {
            adsManager.addAdEventListener(adEventListener);
        }
        if (adErrorListener != null) {
            adsManager.addAdErrorListener(adErrorListener);
        }
        publishAdsState();
    }

    private void publishAdsState() {
        if (eventListener == null) {
            return;
        }
        if (adsManager == null) {
            eventListener.onAdPlaybackState(AdsMediaSource.DUMMY_STATE);
            return;
        }
        List<Float> cuePoints = adsManager.getAdCuePoints();
        long[] adGroupTimesUs = new long[cuePoints.size()];
        for (int i = 0; i < adGroupTimesUs.length; i++) {
            float cuePoint = cuePoints.get(i);
            adGroupTimesUs[i] = cuePoint == -1f ? C.TIME_END_OF_SOURCE : (long) (cuePoint * C.MICROS_PER_SECOND);
        }
        eventListener.onAdPlaybackState(new AdPlaybackState(adGroupTimesUs));
        if (player != null && player.getPlayWhenReady()) {
            adsManager.start();
        }
    }
}
