/*
 * Checks ProgramGuideManager's programme loads. loadLiveProgram answers an object keyed by channel
 * id and writes the programme on air onto the channel object that ChannelsManager holds, under
 * currentProgram. loadCurrentProgram adds the requested counts of following and preceding
 * programmes around the current one. The channels come from the page's ALL_CHANNELS_MAP, set
 * before the managers are taken from a freshly cleared BackendProxy. The last test points the
 * backend at a local HTTP server that sends null answers, to show that the callback still fires
 * and nothing is written.
 */
package com.mivanix.orbitnow.backend.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivanix.orbitnow.Answers;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.model.ContentModel;
import com.sun.net.httpserver.HttpServer;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class ProgramGuideTest {

    @Before
    public void freshManagers() {
        BackendProxy.clearInstance();
    }

    @Test
    public void liveAndCurrentProgrammesAreTheOnesOnAirNow() {
        AppStart.start();
        Answers.page().set("ALL_CHANNELS_MAP", "{\"ch-1\":{\"id\":\"ch-1\"},\"ch-2\":{\"id\":\"ch-2\"}}");
        // Both managers come from the same proxy instance, so the channel objects the guide fills
        // are the ones getGlobalChannelById returns.
        ProgramGuideManager guide = BackendProxy.getInstance().mProgramGuideManager;
        ChannelsManager channels = BackendProxy.getInstance().mChannelsManager;

        JSONObject live = Answers.<JSONObject>of(done -> guide.loadLiveProgram(new JSONArray(List.of("ch-1", "ch-2")), done::accept));

        assertTrue(live.toString(), live.has("ch-1") && live.has("ch-2"));
        // The live load writes its programme onto the channel object itself, not only into the
        // answer it returns.
        assertOnNow(channels.getGlobalChannelById("ch-1").optJSONObject("currentProgram"));

        // The counts 2 and 1 ask for two following programmes and one preceding one; only what the
        // call wrote on ch-2 is checked, not its answer.
        Answers.<JSONObject>of(done -> guide.loadCurrentProgram(new JSONArray(List.of("ch-2")), 2, 1, 0L, done::accept));

        JSONObject programmes = channels.getGlobalChannelById("ch-2").optJSONObject("currentProgram");
        JSONObject current = programmes.optJSONObject("current");
        JSONArray next = programmes.optJSONArray("next");
        JSONArray prev = programmes.optJSONArray("prev");
        assertOnNow(current);
        assertEquals(2, next.length());
        assertEquals(1, prev.length());
        // The programmes must join without gaps: each one's end time equals the start time of the
        // one after it, from prev through current to both next entries.
        assertEquals(prev.optJSONObject(0).optString("endTime"), current.optString("startTime"));
        assertEquals(current.optString("endTime"), next.optJSONObject(0).optString("startTime"));
        assertEquals(next.optJSONObject(0).optString("endTime"), next.optJSONObject(1).optString("startTime"));
    }

    @Test
    public void aChannelWithNothingOnGetsTheNoProgramPlaceholderOnlyAsItsCurrentProgramme() {
        AppStart.start();
        Answers.page().set("ALL_CHANNELS_MAP", "{\"ch-4\":{\"id\":\"ch-4\"}}");
        ProgramGuideManager guide = BackendProxy.getInstance().mProgramGuideManager;
        // The channel object is taken once, before the loads, so the later checks see changes made
        // to that same object.
        JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById("ch-4");

        Answers.<JSONObject>of(done -> guide.loadLiveProgram(new JSONArray(List.of("ch-4")), done::accept));

        // With nothing on air for ch-4, the live load leaves the channel without a currentProgram
        // entry.
        assertFalse(channel.has("currentProgram"));

        // Asking for one following and no preceding programme fills in a placeholder current entry
        // on a channel with nothing scheduled.
        Answers.<JSONObject>of(done -> guide.loadCurrentProgram(new JSONArray(List.of("ch-4")), 1, 0, 0L, done::accept));

        ContentModel placeholder = new ContentModel();
        placeholder.data = channel.optJSONObject("currentProgram").optJSONObject("current");
        // ContentModel reads the placeholder's name as No program, and its times still cover the
        // current moment.
        assertEquals("No program", placeholder.getContentName());
        assertOnNow(placeholder.data);
    }

    @Test
    public void liveProgrammesAnswerWhenTheDataOrAChannelsEntryIsNull() throws Exception {
        AppStart.start();
        Answers.page().set("ALL_CHANNELS_MAP", "{\"ch-1\":{\"id\":\"ch-1\"}}");
        ProgramGuideManager guide = BackendProxy.getInstance().mProgramGuideManager;
        // The server hands these out in order, one per request: first an answer whose data is
        // null, then one whose ch-1 entry is null.
        Deque<String> answers = new ArrayDeque<>(List.of("{\"retcode\":0,\"data\":null}", "{\"retcode\":0,\"data\":{\"ch-1\":null}}"));
        // Port 0 lets the system pick a free port, which getAddress reports back for the backend
        // setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = answers.poll().getBytes(StandardCharsets.UTF_8);
            // The response length is the body's UTF-8 byte count, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The BACKEND setting points the manager's requests at the local server for both loads
            // below.
            LocalStorage.setString("BACKEND", "http://127.0.0.1:" + server.getAddress().getPort());
            JSONArray channels = new JSONArray(List.of("ch-1"));

            // With data null, the callback still fires, and its answer is the reply object
            // carrying retcode 0.
            assertEquals(0, Answers.<JSONObject>of(done -> guide.loadLiveProgram(channels, done::accept)).getInt("retcode"));
            // With the channel's entry null, the answer still has ch-1 as a key.
            assertTrue(Answers.<JSONObject>of(done -> guide.loadLiveProgram(channels, done::accept)).has("ch-1"));
        } finally {
            // stop(0) shuts the server down without a delay, and the finally block does so even
            // when an assertion fails.
            server.stop(0);
        }
        // Neither null answer writes a currentProgram onto ch-1.
        assertFalse(BackendProxy.getInstance().mChannelsManager.getGlobalChannelById("ch-1").has("currentProgram"));
    }

    private static void assertOnNow(JSONObject programme) {
        Date now = new Date();
        Date start = Tools.parseDate(programme.optString("startTime"));
        Date end = Tools.parseDate(programme.optString("endTime"));
        // A programme that starts exactly now counts as on now, but one that ends exactly now does
        // not.
        assertTrue(programme.toString(), !start.after(now) && now.before(end));
    }
}
