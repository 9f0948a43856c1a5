/*
 * Checks that calls on the page's pipPlayer bridge object reach the small player that a tile or
 * barker holder hosts, and that the page learns of each change through PIPSTATE_CHANGED events.
 * Each test starts the app and lets a native view ask the page to play, which shows up as a
 * PLAY_TRAILER or PLAY_BARKER event. It then answers as the page would, by opening a stream from
 * the local stream server, and awaits the reported state before checking the view tree.
 */
package com.mivanix.orbitnow.middleware;

import static com.mivanix.orbitnow.middleware.PlayerPage.awaitState;
import static com.mivanix.orbitnow.middleware.PlayerPage.bridge;
import static com.mivanix.orbitnow.middleware.PlayerPage.events;
import static com.mivanix.orbitnow.middleware.PlayerPage.states;
import static com.mivanix.orbitnow.middleware.PlayerPage.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.cells.UniverseContentCell;
import com.mivanix.orbitnow.MainActivity;
import com.mivanix.orbitnow.views.home.WhatsOnView;

import host.AppStart;
import host.PageWebView;
import host.StreamServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class PipPlayerTest {

    private PIPPlayer pipPlayer;

    /**
     * Clears the shared event log before the app starts, so checks see only this test's events,
     * then takes the pipPlayer bridge the shell registered during start.
     */
    private MainActivity start() {
        PageWebView.events.clear();
        MainActivity activity = AppStart.start();
        pipPlayer = bridge("pipPlayer");
        return activity;
    }

    @Test
    public void playsInTheFocusedTileAndItsControlsReachThatPlayer() throws Exception {
        MainActivity activity = start();
        UniverseContentCell tile = new UniverseContentCell(activity);
        // The tile is placed under the shell's native view before it asks for a trailer.
        Utility.instance.nativeView.addView(tile);
        tile.playFocusedContentTrailer(new JSONObject());
        // The tile only asks the page, and nothing plays until the page calls open below.
        until(() -> !events("PLAY_TRAILER").isEmpty());

        pipPlayer.open(StreamServer.url("vod/master.m3u8"), false, false);
        awaitState("PIPSTATE_CHANGED", 0);
        // State 0 is the first report after open, and by then the player view sits inside the
        // tile.
        assertSame(tile, tile.mPipPlayer.getParent());
        assertEquals(120, pipPlayer.getDuration());
        assertEquals(2, new JSONArray(pipPlayer.getAudioTracks()).length());
        // The track is picked by its name, and the tile's player then reports it with the value
        // "ar".
        pipPlayer.setAudioTrack("Arabic");
        assertEquals("ar", new JSONObject(tile.mPipPlayer.getCurrentAudioTrack()).getString("value"));
        pipPlayer.setPosition(50);
        assertEquals(50, tile.mPipPlayer.getPosition());
        pipPlayer.pause();
        awaitState("PIPSTATE_CHANGED", 3);
        pipPlayer.stop();
        awaitState("PIPSTATE_CHANGED", 1);
        assertEquals(0, tile.mPipPlayer.getDuration());
        // Only PIP states were reported; the main player's STATE_CHANGED event never fired.
        assertTrue(states("STATE_CHANGED").isEmpty());
    }

    @Test
    public void hidesAndShowsTheBarkerPlayerInItsHolder() throws Exception {
        MainActivity activity = start();
        UIComponent holder = new UIComponent(activity);
        new WhatsOnView(activity).playBarkerChannel(new JSONObject(), holder);
        until(() -> !events("PLAY_BARKER").isEmpty());
        pipPlayer.open(StreamServer.url("vod/master.m3u8"), false, false);
        awaitState("PIPSTATE_CHANGED", 0);

        Utility utility = bridge("Utility");
        // Hiding reports state 1 and takes the player out of its holder, which is left with no
        // children.
        utility.hidePipPlayer();
        awaitState("PIPSTATE_CHANGED", 1);
        assertEquals(0, holder.getChildCount());
        utility.showPipPlayer();
        until(() -> holder.getChildCount() == 1);
        // Showing puts the player back into the same holder it was taken from.
        assertSame(holder, holder.mPipPlayer.getParent());
    }
}
