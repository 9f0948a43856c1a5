/*
 * Tests the page's vodPlayer bridge object against a local RTSP server, checking both what the
 * TvView shadow ends up tuned to and the requests and session state the server sees. Each test
 * starts a fresh server before the app and closes it afterwards. The open helper waits until the
 * input is tuned and the page got TV_VIEW_VIDEO_READY, then returns the session the server holds.
 * Positions are read after idling the main looper for set spans, so they follow Robolectric's
 * clock and the speed set on the player.
 */
package com.mivanix.orbitnow.middleware;

import static com.mivanix.orbitnow.middleware.PlayerPage.bridge;
import static com.mivanix.orbitnow.middleware.LiveTvTest.eventNames;
import static com.mivanix.orbitnow.middleware.LiveTvTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import host.AppStart;
import host.DtvInputRecordingClient;
import host.DtvInputTvView;
import host.PageWebView;
import host.RtspServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, DtvInputTvView.class, DtvInputRecordingClient.class}, qualifiers = AppStart.TV_SCREEN)
public class VodTest {

    RtspServer server;
    VODPlayer vodPlayer;
    // Shadow of the player's TvView, holding the URI it was tuned to, or null once stopped.
    DtvInputTvView input;

    @Before
    public void startTheAppAndTheVodServer() throws Exception {
        server = new RtspServer();
        PageWebView.events.clear();
        AppStart.start();
        vodPlayer = (VODPlayer) bridge("vodPlayer");
        input = Shadow.extract(vodPlayer.tvView);
    }

    @After
    public void stopTheVodServer() throws Exception {
        server.close();
    }

    /** Opens the title and waits until the TvView plays the session's stream. */
    RtspServer.Session open(String title, long start) throws InterruptedException {
        vodPlayer.open(server.url(title), start);
        waitFor(() -> input.tunedUri != null && eventNames().contains("TV_VIEW_VIDEO_READY"));
        // Takes the first session the server holds, which is the one just opened, since each test
        // calls this helper once.
        return server.sessions.values().iterator().next();
    }

    // Returns the whole first event of that name; get() throws if the page got none.
    static JSONObject event(String name) {
        return PageWebView.events.stream().filter(e -> name.equals(e.optString("name"))).findFirst().get();
    }

    @Test
    public void openPlaysTheSessionsStreamAndTheCallsDriveTheSession() throws Exception {
        // Starts at 60000 ms, so ten seconds of idling move the position to 70000.
        RtspServer.Session session = open("movie", 60000);
        assertEquals(vodPlayer.getCurrentRTPUrl(), input.tunedUri.toString());
        assertEquals(5400000, vodPlayer.getDuration());
        assertEquals(60000, vodPlayer.getPosition());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(70000, vodPlayer.getPosition());

        vodPlayer.pause();
        assertTrue(session.paused);
        vodPlayer.play();
        assertFalse(session.paused);
        // The speed reaches the server as the session's scale and the page as PLAYER_SPEED_CHANGE.
        vodPlayer.setSpeed(4);
        assertEquals(4f, session.scale, 0f);
        assertTrue(eventNames().contains("PLAYER_SPEED_CHANGE"));
        vodPlayer.setPosition(30000);
        assertEquals(30000, session.positionMs());
        assertEquals(30000, vodPlayer.getPosition());

        vodPlayer.stop();
        waitFor(server.sessions::isEmpty);
        assertNull(input.tunedUri);
        // Stopping tears the session down, clears the tuned URI and hides the view.
        assertEquals(View.GONE, vodPlayer.tvView.getVisibility());
    }

    @Test
    public void openVodFromThePagePlaysThroughTheSameSession() throws Exception {
        ((Utility) bridge("Utility")).set("OPEN_VOD", "{\"url\":\"" + server.url("movie") + "\"}");
        waitFor(() -> input.tunedUri != null);

        assertEquals("movie", server.sessions.values().iterator().next().title);
        assertEquals(input.tunedUri.toString(), vodPlayer.getCurrentRTPUrl());
        assertEquals(5400000, vodPlayer.getDuration());
    }

    @Test
    public void aStopRightAfterTheOpenFromThePageEndsTheStream() throws Exception {
        // Open and stop come back to back from a thread named like the WebView's bridge thread
        // rather than from the main thread.
        Thread bridge = new Thread(() -> {
            vodPlayer.open(server.url("movie"), 0);
            vodPlayer.stop();
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        // Idles in a loop with short sleeps, so the main-thread work posted by open and stop and
        // the work on other threads can both finish before the checks.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(View.GONE, vodPlayer.tvView.getVisibility());
        assertNull(input.tunedUri);
        waitFor(server.sessions::isEmpty);
    }

    @Test
    public void requestsCarryTheirCSeqSessionTransportRangeAndScale() throws Exception {
        open("movie", 60000);
        String played = vodPlayer.getCurrentRTPUrl();
        vodPlayer.setSpeed(2);
        vodPlayer.pause();
        vodPlayer.stop();
        waitFor(server.sessions::isEmpty);

        List<String> requests = server.requests;
        String url = server.url("movie");
        // Eight requests in order, with CSeq counting up from 1: OPTIONS, DESCRIBE, SETUP and PLAY
        // for the open, a second PLAY for setSpeed, PAUSE for pause, then GET_PARAMETER and
        // TEARDOWN before the session ends.
        String[] methods = {"OPTIONS", "DESCRIBE", "SETUP", "PLAY", "PLAY", "PAUSE", "GET_PARAMETER", "TEARDOWN"};
        for (int i = 0; i < methods.length; i++) {
            assertTrue(requests.get(i), (requests.get(i) + "\n").startsWith(methods[i] + " " + url + " RTSP/1.0\nCSeq: " + (i + 1) + "\n"));
        }
        assertTrue(requests.get(1).contains("\nAccept: application/sdp"));
        Matcher transport = Pattern.compile("\nTransport: RTP/AVP;unicast;client_port=(\\d+)-(\\d+)").matcher(requests.get(2));
        assertTrue(requests.get(2), transport.find());
        // The client ports are a pair n and n+1, and the stream is played from port n on the local
        // host.
        assertEquals(Integer.parseInt(transport.group(1)) + 1, Integer.parseInt(transport.group(2)));
        assertEquals("rtp://127.0.0.1:" + transport.group(1), played);
        // Reads the session id the server gave from the first PLAY, so later requests can be
        // matched against it.
        String session = "\nSession: " + server.requests.get(3).replaceAll("(?s).*\nSession: (\\d+).*", "$1");
        // A start of 60000 ms goes out as npt=60.000 at normal speed.
        assertTrue(requests.get(3), requests.get(3).contains("\nRange: npt=60.000-\nScale: 1.0"));
        // The speed change sends only a new scale on the same session.
        assertTrue(requests.get(4), requests.get(4).endsWith(session + "\nScale: 2.0"));
        assertTrue(requests.get(6), requests.get(6).contains("\nContent-Type: text/parameters\nContent-Length: 10"));
        assertTrue(requests.get(7), requests.get(7).endsWith(session));
    }

    @Test
    public void aClockRangeGivesThePlayingPositionsWallClockTime() throws Exception {
        open("news-replay", 600000);

        assertEquals(1800000, vodPlayer.getDuration());
        // For this title the start goes out as a clock range, and getPositionClock reports that
        // range's start.
        assertTrue(server.requests.get(3), server.requests.get(3).contains("\nRange: clock=20240105T181000Z-\n"));
        assertEquals("20240105T181000Z", vodPlayer.getPositionClock());
        // After thirty seconds the wall-clock time is 30000 ms past that start.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1704478230000L, vodPlayer.getPositionClockTime()); // 2024-01-05 18:10:30 UTC
    }

    @Test
    public void thePositionHoldsWhilePausedRunsAtTheSpeedAndStopsAtTheEnd() throws Exception {
        RtspServer.Session session = open("movie", 0);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        vodPlayer.togglePause();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Worked through: 10 s of play gives 10000, and 10 s paused holds 10000 on both the player
        // and the session.
        assertEquals(10000, vodPlayer.getPosition());
        assertEquals(10000, session.positionMs());

        vodPlayer.togglePause();
        vodPlayer.setSpeed(4);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Speed 4 for 5 s adds 20000, from 10000 to 30000.
        assertEquals(30000, vodPlayer.getPosition());
        vodPlayer.setSpeed(-2);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Speed -2 for 5 s takes off 10000, from 30000 to 20000.
        assertEquals(20000, vodPlayer.getPosition());
        vodPlayer.setSpeed(4);
        vodPlayer.setPosition(5398000);
        // At speed 4, five seconds from 5398000 would pass the 5400000 duration, so the position
        // stops at the end, and the session stops there too.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(5400000, vodPlayer.getPosition());
        assertEquals(session.positionMs(), vodPlayer.getPosition());
    }

    @Test
    public void unknownTitlesAndLostSessionsReachThePageAsErrors() throws Exception {
        open("movie", 0);
        server.sessions.clear(); // the server no longer knows the session
        vodPlayer.pause();
        // A request on the lost session reaches the page as an ERROR event with code 454, and the
        // player drops its duration and position clock.
        assertEquals(454, event("ERROR").getJSONObject("data").getInt("code"));
        assertEquals(0, vodPlayer.getDuration());
        assertNull(vodPlayer.getPositionClock());

        PageWebView.events.clear();
        vodPlayer.open(server.url("no-such-title"), 0);
        waitFor(() -> eventNames().contains("ERROR"));
        // An unknown title reaches the page as an ERROR with code 404 and leaves no session open.
        assertEquals(404, event("ERROR").getJSONObject("data").getInt("code"));
        assertTrue(server.sessions.isEmpty());
    }
}
