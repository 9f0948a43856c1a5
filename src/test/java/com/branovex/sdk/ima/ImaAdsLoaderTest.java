/*
 * Runs an IMA ads loader against ad tags from the local StreamServer under Robolectric and checks
 * what the player controller is told. Each test builds a loader and hands it to playWithAds. That
 * method gives the loader the shared controller, opens VOD content on it and prepares the
 * AdsMediaSource the loader returns. The test then polls with until for the first ad, because ads
 * load asynchronously. Assertions read the controller's ad reports back from the
 * "PlayerController" log tag, so their order is the order in which the controller logged them.
 */
package com.branovex.sdk.ima;

import static com.mivanix.orbitnow.middleware.PlayerPage.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;

import host.StreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ImaAdsLoaderTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own view and controller.
     */
    private final PlayerController controller = new PlayerView(RuntimeEnvironment.getApplication()).getPlayerController();

    /**
     * Turns a served tag path into an AdRequest, converts it with ImaAdRequest.fromAdRequest and
     * pairs it with default IMA SDK settings.
     */
    private static ImaAdsLoader loaderFor(String tag) throws Exception {
        return new ImaAdsLoader(ImaAdRequest.fromAdRequest(new AdRequest(StreamServer.url(tag))), new ImaSdkSettings());
    }

    /** Plays content with the loader's ads, as the SDK does with an ad loader. */
    private AdsMediaSource playWithAds(AdLoader loader) throws Exception {
        // The loader gets the controller before createMediaSource, so the ads it plays can be
        // reported there.
        loader.setPlayerController(controller);
        Bundle content = new Bundle();
        content.putString(PlayerController.INTENT_URL, StreamServer.url("vod/master.m3u8"));
        content.putBoolean(PlayerController.INTENT_START_PLAYING, true);
        controller.open(content);
        // A one-element array lets the anonymous listener hand the source back. source[0] is read
        // right after createMediaSource returns, so the listener has to be called before then, or
        // prepareSource is reached with null.
        AdsMediaSource[] source = new AdsMediaSource[1];
        loader.createMediaSource(PlayerConfig.fromBundle(content), null, new AdLoader.Listener() {
            @Override
            public void onMediaSource(MediaSource mediaSource) {
                source[0] = (AdsMediaSource) mediaSource;
            }

            @Override
            public void onError(Exception error) {
                // Any loader error fails the test at once instead of leaving the source unset.
                throw new AssertionError(error);
            }
        });
        source[0].prepareSource();
        return source[0];
    }

    /** What reached the controller's ad interface, in order. */
    private static List<String> adsReported() {
        // Keeps only messages starting with "Ad ", so other controller log lines never affect the
        // comparisons.
        return ShadowLog.getLogsForTag("PlayerController").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Ad ")).collect(Collectors.toList());
    }

    @Test
    public void playsTheTagsAdsIntoTheControllerOncePerAdAndEventAtTheirPodsPositions() throws Exception {
        ImaAdsLoader loader = loaderFor("ads/vmap.xml");
        AdsMediaSource source = playWithAds(loader);
        until(() -> loader.getCurrentAd() != null);

        // The VMAP tag yields three pods: a pre-roll at 0 µs, a mid-roll at 30,000,000 µs (30 s)
        // and a post-roll at the end of the source.
        assertArrayEquals(new long[] {0, 30_000_000, C.TIME_END_OF_SOURCE}, source.getAdPlaybackState().adGroupTimesUs);
        Ad preRoll = loader.getCurrentAd();
        assertEquals("Pre-roll", preRoll.title);
        assertEquals(10_000, preRoll.durationMs);
        assertEquals(Uri.parse(StreamServer.url("ads/vmap.xml")), preRoll.adTagUri);
        // The expected list holds one skip for pre-1 and none for mid-1, so the second skipAd and
        // the clickthrough add no reports.
        loader.getAdApi().skipAd();
        loader.getAdApi().clickthrough();
        loader.getAdApi().skipAd();
        // The list shows mid-1 completing with no skip while the looper advances 15 s, and the
        // next skip landing on post-1.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        loader.getAdApi().skipAd();

        // The positions 0, 1 and 2 match each pod's index in adGroupTimesUs.
        assertEquals(Arrays.asList("Ad started: pre-1 at position 0", "Ad skipped: pre-1", "Ad completed: pre-1",
                "Ad started: mid-1 at position 1", "Ad completed: mid-1",
                "Ad started: post-1 at position 2", "Ad skipped: post-1", "Ad completed: post-1"), adsReported());
        loader.release();
        assertNull(loader.getCurrentAd());
    }

    @Test
    public void aScheduledTagReplacesTheFirstAndItsAdsCanBeSkipped() throws Exception {
        ImaAdsLoader loader = loaderFor("ads/vmap.xml");
        // The tag is scheduled before playback, and the first ad is solo-1 from vast.xml, not the
        // VMAP pre-roll. The exact list also shows that no VMAP ads follow it.
        loader.scheduleAd(new AdRequest(StreamServer.url("ads/vast.xml")));
        playWithAds(loader);
        until(() -> loader.getCurrentAd() != null);

        assertEquals("solo-1", loader.getCurrentAd().id);
        loader.getAdApi().skipAd();
        assertEquals(Arrays.asList("Ad started: solo-1 at position 0", "Ad skipped: solo-1", "Ad completed: solo-1"),
                adsReported());
    }

    @Test
    public void aLoaderMadeWithoutARequestPlaysAScheduledTag() throws Exception {
        // With a null request, the scheduled tag alone supplies the ads.
        ImaAdsLoader loader = new ImaAdsLoader(null, new ImaSdkSettings());
        loader.scheduleAd(new AdRequest(StreamServer.url("ads/vast.xml")));
        playWithAds(loader);
        // Polls for the first report rather than for the current ad, so the report list is not
        // empty when it is compared.
        until(() -> !adsReported().isEmpty());

        assertEquals(Arrays.asList("Ad started: solo-1 at position 0"), adsReported());
        assertEquals("solo-1", loader.getCurrentAd().id);
    }

    @Test
    public void anAdTagThatCantBeHadIsAnAdErrorOfTheController() throws Exception {
        // The listener's onError would fail the test, so the failure to fetch the tag has to reach
        // the controller's log instead.
        playWithAds(loaderFor("ads/missing.xml"));
        until(() -> !adsReported().isEmpty());

        String error = adsReported().get(0);
        // The message is also the assertion text, so a mismatch prints it.
        assertTrue(error, error.startsWith("Ad error: LOAD :FAILED_TO_REQUEST_ADS") && error.contains("ads/missing.xml"));
    }
}
