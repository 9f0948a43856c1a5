/*
 * Plays streams from StreamServer through the page's OTTPlayer bridge objects and checks what the
 * player answers and which events the page gets. Before each test the recorded events are cleared
 * and the app is started. openVod opens the VOD manifest and waits for STATE_CHANGED with state 0,
 * and play advances the main looper's clock, which drives the positions the player reports in
 * seconds. The tests cover the manifest's answers, switching tracks and qualities, the sequence of
 * states up to a stop and a new player, errors, the live window, video placement, calls from the
 * bridge thread, and the background player's own container.
 */
package com.mivanix.orbitnow.middleware;

import static com.mivanix.orbitnow.middleware.PlayerPage.awaitState;
import static com.mivanix.orbitnow.middleware.PlayerPage.bridge;
import static com.mivanix.orbitnow.middleware.PlayerPage.events;
import static com.mivanix.orbitnow.middleware.PlayerPage.states;
import static com.mivanix.orbitnow.middleware.PlayerPage.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.branovex.android.player.PlayerView;
import com.mivanix.orbitnow.MainActivity;
import com.mivanix.player.AbstractPlayer;
import com.mivanix.player.PrestoPlayerEx;

import host.AppStart;
import host.PageWebView;
import host.StreamServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class OttPlayerTest {

    private MainActivity activity;
    private OTTPlayer ottPlayer;

    @Before
    public void start() {
        PageWebView.events.clear();
        activity = AppStart.start();
        ottPlayer = bridge("ottPlayer");
    }

    private void openVod() throws Exception {
        ottPlayer.open(StreamServer.url("vod/master.m3u8"), false, false);
        awaitState("STATE_CHANGED", 0);
    }

    private static void play(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void opensAStreamAtTheStartPositionInSecondsAndAnswersFromItsManifest() throws Exception {
        ottPlayer.setupDRMConfiguration("{\"merchant\":\"orbit\",\"userId\":\"u-1\",\"sessionId\":\"s-1\"}");
        ottPlayer.setupMetadataOptions("{\"contentTitle\":\"The Film\",\"contentId\":\"film-1\",\"assetId\":\"a-1\"}");
        // The start position is in seconds: 30 here makes getPosition answer 30 right after the
        // open.
        ottPlayer.setStartPosition(30);
        openVod();

        // The open reports state 2 and then state 0, and the second event says the stream plays
        // when ready.
        assertEquals(Arrays.asList(2, 0), states("STATE_CHANGED"));
        assertTrue(events("STATE_CHANGED").get(1).getBoolean("playWhenReady"));
        // Duration and position are in seconds while the seek range is in milliseconds: 120 s and
        // 120000.
        assertEquals(120, ottPlayer.getDuration());
        assertEquals(30, ottPlayer.getPosition());
        play(5);
        assertEquals(35, ottPlayer.getPosition());
        assertEquals(120000, ottPlayer.getSeekRange());
        // values picks one key from each track, so the tracks' order is compared as a single JSON
        // string.
        assertEquals("[\"en\",\"ar\"]", values(ottPlayer.getAudioTracks(), "value"));
        assertEquals("English", new JSONObject(ottPlayer.getCurrentAudioTrack()).getString("pid"));
        assertEquals("[\"English CC\",\"Arabic CC\"]", values(ottPlayer.getSubtitlesTracks(), "pid"));
        assertNull(ottPlayer.getCurrentSubtitleTrack());
        assertEquals("[360,720,1080]", values(ottPlayer.getQualities(), "height"));
        // StreamServer keeps each request's headers by path, so the request for the 360 variant
        // playlist can be checked for its media type header.
        assertEquals("hls_cbcs", StreamServer.requests.get("vod/video_360.m3u8").getFirst("X-Media-Type"));
        // The analytics metadata is reached through the player view at child 0; it holds the title
        // from the metadata options and the opened URL as contentResource.
        Bundle analytics = controllerView(ottPlayer.mOTTPlayer).getPlayerController().getAnalyticsSession().getMetaData().extra;
        assertEquals("The Film", analytics.getString("contentTitle"));
        assertEquals(StreamServer.url("vod/master.m3u8"), analytics.getString("contentResource"));
    }

    @Test
    public void switchesTracksAndQualitiesByIdAndKeepsTheQualityForTheNextOpen() throws Exception {
        openVod();

        // Tracks are chosen by name regardless of case, so ARABIC selects ar, and an unknown name
        // leaves ar selected.
        ottPlayer.setAudioTrack("ARABIC");
        assertEquals("ar", new JSONObject(ottPlayer.getCurrentAudioTrack()).getString("value"));
        ottPlayer.setAudioTrack("Klingon");
        assertEquals("ar", new JSONObject(ottPlayer.getCurrentAudioTrack()).getString("value"));
        ottPlayer.setSubtitleTrack("english cc");
        assertEquals("en", new JSONObject(ottPlayer.getCurrentSubtitleTrack()).getString("value"));
        // A null subtitle track turns subtitles off.
        ottPlayer.setSubtitleTrack(null);
        assertNull(ottPlayer.getCurrentSubtitleTrack());

        // Quality is chosen by its index as a string: 1 is the 720 entry of 360, 720 and 1080, an
        // empty string clears it, and 0 set before an open is kept, so the next stream starts at
        // 360.
        ottPlayer.setQuality("1");
        assertEquals(720, new JSONObject(ottPlayer.getQuality()).getInt("height"));
        ottPlayer.setQuality("");
        assertNull(ottPlayer.getQuality());
        ottPlayer.setQuality("0");
        openVod();
        assertEquals(360, new JSONObject(ottPlayer.getQuality()).getInt("height"));
    }

    @Test
    public void reportsEachStateThroughPauseSeekEndAndStopAndTheNextOpenPlaysInANewPlayer() throws Exception {
        openVod();
        // A pause right after the open holds position 0 through ten seconds of clock.
        ottPlayer.pause();
        play(10);
        assertEquals(0, ottPlayer.getPosition());
        ottPlayer.togglePause();
        ((PrestoPlayerEx) ottPlayer.mOTTPlayer).setPosition(50);
        assertEquals(50, ottPlayer.getPosition());
        ottPlayer.setPosition(100);
        assertEquals(100, ottPlayer.getPosition());
        // Thirty seconds from position 100 reach the 120 s end, and the position stops there.
        play(30);
        assertEquals(120, ottPlayer.getPosition());
        // By this point the page has seen states 2, 0, 3, 0 and 4, in that order.
        assertEquals(Arrays.asList(2, 0, 3, 0, 4), states("STATE_CHANGED"));

        // The old player is kept so it can be compared after the reopen; stop reports state 1
        // later, so the test waits for it before checking the dropped player and the empty, hidden
        // container.
        AbstractPlayer stopped = ottPlayer.mOTTPlayer;
        ottPlayer.stop();
        until(() -> states("STATE_CHANGED").contains(1));
        assertNull(ottPlayer.mOTTPlayer);
        assertEquals(View.GONE, activity.container.getVisibility());
        assertEquals(0, activity.container.getChildCount());

        // A reopen builds a new player, places it in the same container and also sets it on
        // Utility's instance.
        openVod();
        assertNotSame(stopped, ottPlayer.mOTTPlayer);
        assertSame(activity.container, ottPlayer.mOTTPlayer.getParent());
        assertSame(ottPlayer.mOTTPlayer, Utility.instance.mOTTPlayer);
        ((Utility) bridge("Utility")).set("SUBTITLE_SIZE", "75");
        assertEquals(75, LocalStorage.getInt("LAST_SELECTED_SUBTITLE_SIZE"));
    }

    @Test
    public void aStreamThatCantBeHadGivesAnError() throws Exception {
        // A missing manifest produces an ERROR event with the code 404 as text and a message that
        // contains it; state 1 follows, and the duration stays 0.
        ottPlayer.open(StreamServer.url("vod/missing.m3u8"), false, false);
        until(() -> !events("ERROR").isEmpty());

        JSONObject error = events("ERROR").get(0);
        assertEquals("404", error.getString("code"));
        assertTrue(error.getString("message"), error.getString("message").contains("404"));
        awaitState("STATE_CHANGED", 1);
        assertEquals(0, ottPlayer.getDuration());
    }

    @Test
    public void playsLiveWithThePositionInTheWindow() throws Exception {
        ottPlayer.openLive(StreamServer.url("live/channel.m3u8"));
        awaitState("STATE_CHANGED", 0);

        // For live, the duration is the window length of 60 s and the seek range is 60000 ms.
        assertEquals(60, ottPlayer.getDuration());
        assertEquals(60000, ottPlayer.getSeekRange());
        // The page's live position is the player's less the wall-clock time since the open,
        // held in the window: a second after the open, the start of the window stays 0 ...
        ottPlayer.setPosition(0);
        Thread.sleep(1100);
        assertEquals(0, ottPlayer.getPosition());
        // ... and 200 s of Robolectric's clock (the wall clock barely moves) stop at its end.
        ottPlayer.setPosition(50);
        play(200);
        assertEquals(60, ottPlayer.getPosition());
    }

    @Test
    public void placesAndScalesTheVideo() throws Exception {
        openVod();
        // In an 800 by 600 area the video is fitted to the width at a 16:9 ratio: 800 × 9 / 16 =
        // 450.
        ottPlayer.setDisplay("{\"x\":100,\"y\":50,\"width\":800,\"height\":600}");
        play(1);
        assertEquals(800, ottPlayer.getVideoViewWidth());
        assertEquals(450, ottPlayer.getVideoViewHeight());

        // Crop fills the height instead: 600 × 16 / 9 = 1066.7, which rounds to 1067 and is wider
        // than the area.
        ottPlayer.setCropScale();
        play(1);
        assertEquals(1067, ottPlayer.getVideoViewWidth());
        assertEquals(600, ottPlayer.getVideoViewHeight());
        // Scaling mode 1 brings the width back to 800.
        ottPlayer.setScalingMode(1);
        play(1);
        assertEquals(800, ottPlayer.getVideoViewWidth());

        // With no player after the stop, the display and scaling calls are still taken, and both
        // sizes read 0.
        ottPlayer.stop();
        ottPlayer.setDisplay("{\"x\":0,\"y\":0,\"width\":1920,\"height\":1080}");
        ottPlayer.setScalingMode(2);
        assertEquals(0, ottPlayer.getVideoViewWidth());
        assertEquals(0, ottPlayer.getVideoViewHeight());
    }

    @Test
    public void theSetupSentRightAfterAStopReachesTheNextPlayer() throws Exception {
        openVod();
        String url = StreamServer.url("vod/master.m3u8");
        // Stop, both setups and open come back to back from one thread other than the test's; the
        // setup sent between the stop and the open must reach the new player.
        onBridge(() -> {
            ottPlayer.stop();
            ottPlayer.setupDRMConfiguration("{\"merchant\":\"orbit\"}");
            ottPlayer.setupMetadataOptions("{\"contentTitle\":\"The Film\"}");
            ottPlayer.open(url, false, false);
        });
        awaitState("STATE_CHANGED", 0);

        // Both settings are read on the new player object, not on the stopped one.
        assertEquals("orbit", ottPlayer.mOTTPlayer.drmConfiguration.getString("merchant"));
        assertEquals("The Film", ottPlayer.mOTTPlayer.metadataOptions.getString("contentTitle"));
    }

    @Test
    public void playsAudioAndHlsAds() throws Exception {
        ottPlayer.openAudio(StreamServer.url("audio/track.mp3"));
        awaitState("STATE_CHANGED", 0);
        // An audio-only stream answers an empty track list.
        assertEquals("[]", ottPlayer.getAudioTracks());

        // An HLS ad reports through AD_STATE_CHANGED, and the duration then is the ad's 120 s.
        ottPlayer.openHLSAd(StreamServer.url("vod/master.m3u8"));
        awaitState("AD_STATE_CHANGED", 0);
        assertEquals(120, ottPlayer.getDuration());

        ottPlayer.stop();
        // The events are cleared so that awaitState sees the live open's state 0 and not the one
        // recorded earlier.
        PageWebView.events.clear();
        ottPlayer.openLive(StreamServer.url("live/channel.m3u8"));
        awaitState("STATE_CHANGED", 0);
        assertEquals(60, ottPlayer.getDuration());
    }

    @Test
    public void theBackgroundVideoLoopsInItsOwnContainerAlsoAfterAStop() throws Exception {
        // The background player is a separate bridge object, and its video URL comes from the
        // DEFAULT_VISUALS entry of type background_video.
        OTTPlayer background = bridge("backgroundOttPlayer");
        String video = StreamServer.url("dash/background.mpd");
        ((Utility) bridge("Utility")).set("DEFAULT_VISUALS", "[{\"type\":\"background_video\",\"path\":\"" + video + "\"}]");
        background.showBackground();
        awaitState("STATE_CHANGED", 0);
        // Position 10 after 100 s shows that the video started over rather than stopping at its
        // end, and no end state appears.
        play(100);
        assertEquals(10, background.getPosition());
        assertEquals(Arrays.asList(2, 0), states("STATE_CHANGED"));

        // After a stop, two showBackground calls still leave a single player in the background
        // container, while the main container keeps its one child.
        background.stop();
        background.showBackground();
        background.showBackground();
        awaitState("STATE_CHANGED", 0);
        assertSame(activity.backgroundPlayerContainer, background.mOTTPlayer.getParent());
        assertEquals(1, activity.backgroundPlayerContainer.getChildCount());
        assertEquals(1, activity.container.getChildCount());
        assertSame(background.mOTTPlayer, Utility.instance.mBackgroundOTTPlayer);
    }

    /** Makes the calls on another thread, as the page's bridge does. */
    private static void onBridge(Runnable calls) throws InterruptedException {
        Thread bridge = new Thread(calls, "JavaBridge");
        bridge.start();
        // join waits until all the calls have run on the other thread before the test goes on to
        // await the state.
        bridge.join();
    }

    private static PlayerView controllerView(AbstractPlayer player) {
        // The player's first child is the PlayerView that leads to the analytics session.
        return (PlayerView) player.getChildAt(0);
    }

    private static String values(String tracks, String key) throws Exception {
        JSONArray array = new JSONArray(tracks);
        JSONArray values = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            // get keeps each value's JSON type, so heights stay numbers and names stay quoted
            // strings in the result.
            values.put(array.getJSONObject(i).get(key));
        }
        return values.toString();
    }
}
