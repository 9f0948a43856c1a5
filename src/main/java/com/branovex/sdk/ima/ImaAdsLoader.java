/*
 * Connects IMA ads to the player. ImaAdsLoader implements the SDK AdLoader, and its inner
 * AdsLoaderImpl wraps ExoPlayer's IMA extension loader, building a new one for each ad request
 * that has a tag URL. createMediaSource wraps the controller's content source in an AdsMediaSource
 * backed by AdsLoaderImpl and AdViewProviderImpl. When IMA hands over an ads manager,
 * onAdsManagerLoaded attaches the event and error listeners. These forward started, completed,
 * skipped and error events to the controller's ad interface, and adEventList keeps each ad and
 * event-type pair from being reported twice. setPlayerController must be called before
 * createMediaSource, or the media source is refused.
 */
package com.branovex.sdk.ima;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdApi;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerPlugin;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.logutils.Log;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

final class ImaAdsLoader implements AdLoader, com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener {
    private static final String TAG = "ImaAdsLoader";
    private final AdApi adApi;
    private final AdsLoaderImpl adsLoaderImpl;
    private final AdViewProviderImpl adViewProvider;
    /**
     * Stays null until setPlayerController is called; every callback checks it before forwarding
     * events.
     */
    private PlayerController playerController;
    /**
     * Set only by the constructor; scheduleAd does not change it, yet getAdViewGroup and the tag
     * URI of converted ads read it.
     */
    private ImaAdRequest adRequest;
    /**
     * Stays null until IMA delivers an ads manager, so skip and click do nothing before that.
     */
    private AdsManager adsManager;
    /**
     * Holds every ad and event-type pair already forwarded; only release empties it.
     */
    private ArrayList<AdEventPair> adEventList;



    /**
     * Registering as ads-loaded listener before the first load matters: no IMA loader exists yet,
     * so the listener is parked as pending and attached to each loader createAdsLoader builds.
     */
    ImaAdsLoader(ImaAdRequest adRequest, ImaSdkSettings imaSdkSettings) {
        this.adRequest = adRequest;
        this.adApi = new AdApiImpl();
        this.adsLoaderImpl = new AdsLoaderImpl(imaSdkSettings);
        this.adsLoaderImpl.addAdsLoadedListener(this);
        this.adViewProvider = new AdViewProviderImpl(ImaAdUtils.createAdFrameLayout());
        this.adEventList = new ArrayList<>();
        // Runs last, so the listener, view provider and event list already exist when the first
        // loader is built.
        maybeLoadAds(adRequest);
    }

    private void maybeLoadAds(ImaAdRequest request) {
        // A null request, or one without a tag URL, builds no loader, and any existing loader
        // stays in place.
        if (request != null && request.tagUrl != null) {
            this.adsLoaderImpl.loadAds(request);
        }
    }

    @Override
    public void scheduleAd(AdRequest request) {
        // Each scheduled request with a tag URL stops and releases the current IMA loader and
        // builds a fresh one.
        maybeLoadAds(ImaAdRequest.fromAdRequest(request));
    }

    @Override
    public Ad getCurrentAd() {
        return adsLoaderImpl.getCurrentAd();
    }

    public Ad getAdFromImaAd(com.google.ads.interactivemedia.v3.api.Ad ad) {
        return adsLoaderImpl.getAdFromImaAd(ad);
    }

    @Override
    public ViewGroup getAdContainer() {
        return this.adViewProvider.getRealAdViewGroup();
    }

    @Override
    public AdApi getAdApi() {
        return adApi;
    }

    @Override
    public void setPlayerController(PlayerController controller) {
        // Passing the same controller again changes nothing, so no extra adCompleted is sent.
        if (playerController == controller) {
            return;
        }
        // When a controller is swapped out while an ad is current, the outgoing controller is told
        // the ad completed, closing its ad state.
        if (playerController != null && this.getCurrentAd() != null) {
            playerController.getAdInterface().adCompleted();
        }
        playerController = controller;
        // A null controller detaches the player from the current and any later loader.
        adsLoaderImpl.setPlayer(playerController != null ? playerController.getPlayer() : null);
    }

    @Override
    public void release() {
        // Only the inner loader is released and the event history cleared; the ads manager
        // reference is left as is.
        this.adsLoaderImpl.release();
    }

    @Override
    public void createMediaSource(PlayerConfig config, PlayerPlugin plugin, Listener listener) {
        // Reports the missing controller through the listener instead of throwing, and builds no
        // source.
        if (this.playerController == null) {
            listener.onError(new IllegalArgumentException("PlayerController is null"));
            return;
        }
        // The content source comes from the controller, while ads are driven by AdsLoaderImpl and
        // drawn through adViewProvider.
        AdsMediaSource adsMediaSource = new AdsMediaSource(
                playerController.createContentMediaSource(config, plugin),
                new AdsMediaSourceFactory(playerController),
                this.adsLoaderImpl,
                this.adViewProvider
        );
        // Lets ads be inserted after preparation only when the config carries an ad schedule.
        if (config.adSchedule != null) {
            adsMediaSource.setMayInsertAsyncAds(true);
        }
        listener.onMediaSource(adsMediaSource);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    /**
     * Positions pass through unchanged.
     */
    @Override
    public long onSetPosition(long position) {
        return position;
    }


    /**
     * Implementation of the AdsLoader interface for the IMA library.
     */
    private final class AdsLoaderImpl implements com.google.android.exoplayer2.source.ads.AdsLoader {
        private final ImaSdkSettings imaSdkSettings;
        private Player player;
        /**
         * Content types, listener, view provider and player are kept so that each rebuilt loader
         * can be given them again.
         */
        private int[] contentTypes;
        private EventListener eventListener;
        private AdViewProvider adViewProvider;
        private com.google.android.exoplayer2.ext.ima.ImaAdsLoader imaAdsLoader;
        private AdsLoader.AdsLoadedListener pendingAdsLoadedListener;
        /**
         * maybeNotifyDummyAdState sends the placeholder state only while this is false.
         */
        boolean loadingAd = false;

        private AdsLoaderImpl(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
        }

        private void loadAds(ImaAdRequest request) {
            createAdsLoader(request, null);
        }

        /**
         * Requires a non-null request; tagUrl must be non-null when adsResponse is null, which
         * maybeLoadAds ensures.
         */
        private void createAdsLoader(ImaAdRequest request, String adsResponse) {
            if (imaAdsLoader != null) {
                // Stops and releases the previous loader first, so at most one IMA loader is live.
                imaAdsLoader.stop();
                imaAdsLoader.release();
            }

            com.google.android.exoplayer2.ext.ima.ImaAdsLoader.Builder builder = new com.google.android.exoplayer2.ext.ima.ImaAdsLoader.Builder(PlayerSDK.getContext());
            if (imaSdkSettings != null) {
                builder.setImaSdkSettings(imaSdkSettings);
            }

            // The manual schedule delay is applied only when the request sets one; otherwise the
            // builder default stays.
            if (request.scheduleDelayMs != C.TIME_UNSET) {
                builder.setManualScheduleAdDelayMs(request.scheduleDelayMs);
            }

            builder.setAdEventListener(adEventListener);
            builder.setAdErrorListener(adErrorListener);
            builder.setAdUiDisable(request.disableDefaultAdUi);
            builder.setStallAdTimeoutMs(request.stallAdTimeoutMs);

            // loadAds always passes a null response, so the tag URL path is the one taken from
            // this class.
            if (adsResponse != null) {
                this.imaAdsLoader = builder.buildForAdsResponse(adsResponse);
            } else {
                this.imaAdsLoader = builder.buildForAdTag(Uri.parse(request.tagUrl));
            }

            //check if any pending request
            if (pendingAdsLoadedListener != null) {
                // This must follow the assignment above; with a null loader the listener would
                // just be parked again. It stays parked for the loaders of later scheduled ads.
                this.addAdsLoadedListener(pendingAdsLoadedListener);
            }
            // Re-applies content types that AdsMediaSource set on an earlier loader.
            if (contentTypes != null) {
                this.imaAdsLoader.setSupportedContentTypes(contentTypes);
            }

            // Can be null; setPlayer later forwards the real player to this loader.
            this.imaAdsLoader.setPlayer(this.player);
            // If the media source already started the previous loader, the new one is started at
            // once with the cached listener and provider, so an ad scheduled during playback
            // reaches the AdsMediaSource.
            if ( eventListener != null && this.adViewProvider != null) {
                start(this.eventListener, this.adViewProvider);
            }
        }

        @Override
        public void setSupportedContentTypes(int... contentTypes) {
            this.contentTypes = contentTypes;
            if (this.imaAdsLoader != null) {
                this.imaAdsLoader.setSupportedContentTypes(contentTypes);
            }
        }

        /**
         * Returns null until a loader exists. The tag URI comes from the request given to the
         * constructor, and is null without one.
         */
        private Ad getCurrentAd() {
            if (imaAdsLoader == null) {
                return null;
            }
            Uri adTagUri = null;
            if (adRequest != null && adRequest.tagUrl != null) {
                adTagUri = Uri.parse(adRequest.tagUrl);
            }
            // Passes stream type 1 and C.TIME_UNSET as the position; the asset URI is whatever the
            // loader is currently loading.
            return ImaAdUtils.fromIma(imaAdsLoader.getCurrentAd(), adTagUri, imaAdsLoader.getLoadingAdAssetUri(), 1, C.TIME_UNSET);
        }

        /**
         * Like getCurrentAd but converts the given IMA ad, as used for event callbacks; it also
         * returns null before any loader exists.
         */
        private Ad getAdFromImaAd(com.google.ads.interactivemedia.v3.api.Ad ad) {
            if (imaAdsLoader == null) {
                return null;
            }
            Uri adTagUri = null;
            if (adRequest != null && adRequest.tagUrl != null) {
                adTagUri = Uri.parse(adRequest.tagUrl);
            }
            return ImaAdUtils.fromIma(ad, adTagUri, imaAdsLoader.getLoadingAdAssetUri(), 1, C.TIME_UNSET);
        }


        @Override
        public synchronized void start(EventListener eventListener, AdViewProvider adViewProvider) {
            // The listener and provider are stored before the checks, so a loader built later can
            // still be started by createAdsLoader.
            this.eventListener = eventListener;
            this.adViewProvider = adViewProvider;

            // Without a player nothing is started or reported, but the cached listener still lets
            // a later loader start.
            if (this.player == null) {
                com.branovex.logutils.Log.i(TAG, "Starting ImaAdsLoader without Player. Dropping request.");
            } else if (this.imaAdsLoader != null) {
                this.imaAdsLoader.start(eventListener, adViewProvider);
            } else {
                // With a player but no loader yet, the media source is given
                // AdsMediaSource.DUMMY_STATE so it still receives an ad playback state.
                maybeNotifyDummyAdState();
            }
        }

        private void maybeNotifyDummyAdState() {
            if (!loadingAd && this.eventListener != null) {
                this.eventListener.onAdPlaybackState(AdsMediaSource.DUMMY_STATE);
            }
        }

        @Override
        public void stop() {
            // Clearing these means a loader built after stop is not started automatically.
            this.eventListener = null;
            this.adViewProvider = null;
            if (this.imaAdsLoader != null) {
                this.imaAdsLoader.stop();
            }
        }

        @Override
        public synchronized void setPlayer(Player player) {
            // Kept for loaders built later, as well as applied to the current one.
            this.player = player;
            if (this.imaAdsLoader != null) {
                this.imaAdsLoader.setPlayer(player);
            }
        }

        @Override
        public void release() {
            if (imaAdsLoader != null) {
                imaAdsLoader.release();
            }
            adEventList.clear();
        }

        @Override
        public void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception) {
            // Prepare errors are ignored when no loader exists.
            if (this.imaAdsLoader != null) {
                this.imaAdsLoader.handlePrepareError(adGroupIndex, adIndexInAdGroup, exception);
            }
        }

        public void addAdsLoadedListener(AdsLoader.AdsLoadedListener adsLoadedListener) {
            // Attaches to the IMA AdsLoader inside the current extension loader; with none there
            // is one pending slot, and a second call replaces the first.
            if (this.imaAdsLoader != null) {
                this.imaAdsLoader.getAdsLoader().addAdsLoadedListener(adsLoadedListener);
            } else {
                this.pendingAdsLoadedListener = adsLoadedListener;
            }
        }
    }

    private final class AdApiImpl implements AdApi {

        @Override
        public void skipAd() {
            // Both actions act on the latest ads manager from onAdsManagerLoaded.
            if (adsManager != null) {
                adsManager.skip();
            }
        }

        @Override
        public void clickthrough() {
            if (adsManager != null) {
                adsManager.clicked();
            }
        }
    }

    private final class AdViewProviderImpl implements com.google.android.exoplayer2.source.ads.AdsLoader.AdViewProvider {
        final ViewGroup viewGroup;
        /**
         * Created lazily on first need and then reused.
         */
        private ViewGroup dummyGroup;

        AdViewProviderImpl(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
        }

        private ViewGroup getRealAdViewGroup() {
            return this.viewGroup;
        }

        @Override
        public ViewGroup getAdViewGroup() {
            // With no request, or with the default UI disabled, IMA gets a separate frame layout,
            // while getAdContainer still returns the real group.
            if (adRequest == null || adRequest.disableDefaultAdUi) {
                if (this.dummyGroup == null) {
                    this.dummyGroup = new FrameLayout(this.viewGroup.getContext());
                }
                return this.dummyGroup;
            }
            return this.viewGroup;
        }

        @Override
        public View[] getAdOverlayViews() {
            // No overlay views are registered with the ad loader.
            return new View[0];
        }
    }

    private final AdEvent.AdEventListener adEventListener = new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent adEvent) {
            Ad ad = null;
            switch (adEvent.getType()) {
                case STARTED:
                    if (adEvent.getAd() != null) {
                        // An ad is reported as started only the first time its STARTED pair is
                        // seen.
                        if(!adEventList.contains(new AdEventPair(adEvent.getAd(),adEvent.getType()))) {
                            adEventList.add(new AdEventPair(adEvent.getAd(),adEvent.getType()));
                            // Can be null when no loader exists, in which case nothing is sent
                            // even though the pair is recorded.
                            ad = getAdFromImaAd(adEvent.getAd());
                            if (ad != null && playerController != null && playerController.getAdInterface() != null) {
                                playerController.getAdInterface().adStarted(ad);
                            }
                        }
                    } else {
                        // A STARTED event without an ad is turned into an ad error, and it is
                        // logged only when a controller is present.
                        BranovexPlayerException exception = new BranovexPlayerException(2, 36, "Unexpected nulled ad, not sending ad started event");
                        if (playerController != null && playerController.getAdInterface() != null) {
                            playerController.getAdInterface().adError(exception);
                            com.branovex.logutils.Log.e(TAG, "Unexpected nulled ad, not sending ad started event");
                        }
                    }
                    break;
                case COMPLETED:
                    // Report each completed ad only once
                    if(!adEventList.contains(new AdEventPair(adEvent.getAd(),adEvent.getType()))) {
                        // Pairs with a null ad compare equal through Objects.equals, so after the
                        // first null-ad completion, later ones are dropped.
                        adEventList.add(new AdEventPair(adEvent.getAd(),adEvent.getType()));
                        if (playerController != null && playerController.getAdInterface() != null) {
                            playerController.getAdInterface().adCompleted();
                        }
                    }
                    break;
                case SKIPPED:
                    if(!adEventList.contains(new AdEventPair(adEvent.getAd(),adEvent.getType()))) {
                        adEventList.add(new AdEventPair(adEvent.getAd(),adEvent.getType()));
                        if (playerController != null && playerController.getAdInterface() != null) {
                            // A skip is reported as adSkipped and then adCompleted, so the
                            // controller also sees the ad end.
                            playerController.getAdInterface().adSkipped();
                            playerController.getAdInterface().adCompleted();
                        }
                    }
                    break;
            }
        }
    };
    private final AdErrorEvent.AdErrorListener adErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            // The message joins the error type, " :", the error code and the error message.
            String msg = adErrorEvent.getError().getErrorType().toString() + " :" +
                    adErrorEvent.getError().getErrorCode().toString() + adErrorEvent.getError().getMessage();
            BranovexPlayerException exception = new BranovexPlayerException(2, 36, msg);
            // Without a controller, the error is neither forwarded nor logged.
            if (playerController != null && playerController.getAdInterface() != null) {
                playerController.getAdInterface().adError(exception);
                com.branovex.logutils.Log.e(TAG, msg);
            }
        }
    };

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Each new ads manager replaces the previous one for skip and click, and gets the same
        // listeners that were given to the builder.
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdEventListener(adEventListener);
        adsManager.addAdErrorListener(adErrorListener);
    }

    /**
     * Key for adEventList: an IMA ad together with the event type forwarded for it.
     */
    private class AdEventPair {
        public AdEvent.AdEventType event;
        public com.google.ads.interactivemedia.v3.api.Ad ad;

        public AdEventPair(com.google.ads.interactivemedia.v3.api.Ad ad, AdEvent.AdEventType event) {
            this.ad = ad;
            this.event = event;
        }

        public boolean equals(AdEventPair eventPair) {
           // Ads are compared with their own equals, and types by enum identity.
           return Objects.equals(this.ad, eventPair.ad) && this.event == eventPair.event;
        }

        @Override
        public boolean equals(Object other) {
            // ArrayList.contains calls equals(Object), so this override routes it to the typed
            // comparison above.
            return other instanceof AdEventPair && equals((AdEventPair) other);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields used by equals, keeping hashing consistent with equality.
            return Objects.hash(ad, event);
        }
    }
}
