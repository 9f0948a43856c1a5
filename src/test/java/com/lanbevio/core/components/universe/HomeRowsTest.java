/*
 * Checks which rows the home universe view builds from the backend and in what order. Each row is
 * identified by its service id and the class of service made for it. BackendProxy's instance is
 * cleared before each test, so managers start fresh. The helpers read home().services from the
 * active view, and row fails the test when no service has the given id. Answers.loaded and
 * Answers.ids load a row's contents and reduce them to item ids.
 */
package com.lanbevio.core.components.universe;

import static org.junit.Assert.assertEquals;

import com.mivanix.orbitnow.Answers;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class HomeRowsTest {

    @Before
    public void freshManagers() {
        // The proxy is shared, so clearing it keeps the sections and managers of an earlier test
        // from leaking into this one.
        BackendProxy.clearInstance();
    }

    @Test
    public void homeFillsItsRowsFromTheBackendInRankOrder() {
        AppStart.start();

        // A guest gets no logged-in rows, no news row without news, and no fixed row that has
        // neither a layout entry nor contents.
        assertEquals(List.of("new_releases VodService", "home_vods HomeVodsService", "movies_action UniverseListService",
                "all_channels HomeChannelsService", "series_row UniverseListService", "audio_books AudioBooksService",
                "radio_music RadioGenreService"), rows());
        // Items come in the backend's rank order, not in id order.
        assertEquals(List.of("vod-4", "vod-1", "vod-2"), Answers.ids(Answers.loaded(row("new_releases"))));
        assertEquals(List.of("vod-1", "vod-2", "vod-3", "vod-4", "vod-5", "vod-6", "vod-8"),
                Answers.ids(Answers.loaded(row("home_vods"))));
        // ranked by each item's rank in this row's category, not by its first category
        assertEquals(List.of("vod-3", "vod-1", "vod-4"), Answers.ids(Answers.loaded(row("movies_action"))));
        assertEquals(List.of("vod-5", "vod-6"), Answers.ids(Answers.loaded(row("series_row"))));
        assertEquals(List.of("ab-1", "ab-2", "ab-3"), Answers.ids(Answers.loaded(row("audio_books"))));
        // a layout section without its list adds no fixed rows
        assertEquals(List.of("new_releases", "movies_action", "series_row", "radio_music"),
                Answers.ids(home().prepareService("home_section", "universe.home.rows")));
    }

    @Test
    public void withTheBackendDownHomeFallsBackToTheLayoutRows() throws IOException {
        int closedPort;
        // Opening and closing a socket on port 0 yields a port that was free and is now closed, so
        // backend requests there fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LocalStorage.initialize(RuntimeEnvironment.getApplication());
        // Stored before start, so the app sends its backend requests to the closed port.
        LocalStorage.setString("BACKEND", "http://127.0.0.1:" + closedPort + "/vcs/v1");

        AppStart.start();

        // Without backend answers, home shows just these three layout rows, in this order.
        assertEquals(List.of("all_channels HomeChannelsService", "home_vods HomeVodsService", "audio_books AudioBooksService"),
                rows());
    }

    @Test
    public void aRadioRowKeepsThePagesRadiosOfItsCategory() {
        AppStart.start();
        // Radios are keyed by the row's id. radio-1 carries channelType 1.
        Answers.page().set("CATEGORIES_CHANNELS", "{\"radio_music\":[{\"id\":\"radio-1\",\"contentType\":\"CHANNEL\",\"channelType\":1}]}");

        UniverseListService radio = row("radio_music");
        Answers.loaded(radio);
        // Settling lets the row's loading finish before its dataArray is read.
        AppStart.settle();

        assertEquals(List.of("radio-1"), Answers.ids(radio.dataArray));
    }

    @Test
    public void aRowWithoutReadableSettingsIsAPlainRowAndTheOthersStay() throws Exception {
        AppStart.start();
        List<String> rows = new ArrayList<>(Answers.ids(home().prepareService("home_section", "universe.home.list")));
        // Appends to the section the backend already returned, so the next prepareService sees the
        // three new entries.
        JSONArray section = BackendProxy.getInstance().mContentManager.rowsSections.optJSONArray("home_section");
        section.put(new JSONObject().put("contentId", "no_info").put("name", "No info"));
        section.put(new JSONObject().put("contentId", "empty_info").put("extendedInfo", new JSONArray()));
        // The entries have no extendedInfo, an empty one, and a value that isn't valid JSON. Each
        // must still become a plain row, after the rows that were there before.
        section.put(new JSONObject().put("contentId", "bad_info").put("extendedInfo", new JSONArray().put(new JSONObject().put("value", "{bad"))));
        rows.addAll(List.of("no_info", "empty_info", "bad_info"));

        assertEquals(rows, Answers.ids(home().prepareService("home_section", "universe.home.list")));
    }

    private static UniverseView home() {
        return (UniverseView) Utility.instance.getActiveView();
    }

    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < home().services.length(); i++) {
            // services holds service objects inside a JSONArray, hence opt and the cast.
            UniverseListService service = (UniverseListService) home().services.opt(i);
            rows.add(service.id + " " + service.getClass().getSimpleName());
        }
        return rows;
    }

    private static UniverseListService row(String id) {
        for (int i = 0; i < home().services.length(); i++) {
            UniverseListService service = (UniverseListService) home().services.opt(i);
            if (service.id.equals(id)) {
                return service;
            }
        }
        throw new AssertionError("home has no row " + id);
    }
}
