/*
 * Loads the VOD providers, the typologies and their rows through CategoryManager and checks their
 * ids in order. It then fills two VodService instances, one from an id list taken from the movies
 * typology's first row and one from a provider, and checks which VODs each loads. The typologies
 * are reset first, and loadProvidersAndTypologies runs before loadVodTypologies.
 */
package com.mivanix.orbitnow.backend.managers;

import static org.junit.Assert.assertEquals;

import com.mivanix.orbitnow.Answers;
import com.mivanix.orbitnow.services.home.VodService;

import host.AppStart;
import host.PageWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class VodCatalogueTest {

    @Test
    public void providersTypologiesAndTheirRowsFillTheVodRows() {
        AppStart.start();
        CategoryManager categories = BackendProxy.getInstance().mCategoryManager;
        // Resetting first means the typologies checked below come from these loads and not from
        // anything already held.
        categories.resetVodTypologies();

        Answers.<JSONObject>of(done -> categories.loadProvidersAndTypologies(done::accept));
        JSONObject typologies = Answers.<JSONObject>of(done -> categories.loadVodTypologies(done::accept));

        assertEquals(List.of("movies", "series", "kids"), Answers.ids(categories.typologies, "categoryId"));
        assertEquals(List.of("orbit_originals", "cinema_plus"), Answers.ids(categories.providers, "categoryId"));
        assertEquals(List.of("movies", "series", "kids"), Answers.ids(typologies.optJSONArray("list"), "categoryId"));
        VodService byIds = new VodService();
        byIds.idList = categories.getVodTypologyMap("movies").optJSONArray("rows").optJSONObject(0).optJSONArray("list");
        // The VODs come back in the id list's order, with vod-3 before vod-1, not sorted by id.
        assertEquals(List.of("vod-3", "vod-1", "vod-4"), Answers.ids(Answers.loaded(byIds)));
        VodService byProvider = new VodService();
        // Index 1 is cinema_plus, following the providers order checked above.
        byProvider.provider = categories.providers.optJSONObject(1);
        assertEquals(List.of("vod-2", "vod-4", "vod-6", "vod-8"), Answers.ids(Answers.loaded(byProvider)));
    }
}
