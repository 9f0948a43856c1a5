/*
 * Runs JSONHelper's alphabetical, text-key and number sorts on arrays in which some entries lack
 * the sort value, and checks that the entries that have it still come out in order.
 */
package com.mivanix.orbitnow.helpers;

import static org.junit.Assert.assertEquals;

import host.AppStart;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JSON sorts: entries without the sort value keep to one place and the others come in order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class JSONHelperTest {

    @Test
    public void entriesWithoutTheSortValueDoNotHoldUpTheOthers() throws Exception {
        AppStart.start();
        JSONArray categories = new JSONArray().put(new JSONObject().put("categoryName", "Beta")).put("not an object")
                .put(new JSONObject().put("categoryName", "")).put(new JSONObject().put("categoryName", "Alpha"));
        // A non-object entry and an empty name in the input don't take the first two places: Alpha
        // and Beta come first.
        JSONArray byName = JSONHelper.sortJsonArrayAlphabetically(categories);
        assertEquals("Alpha", byName.getJSONObject(0).getString("categoryName"));
        assertEquals("Beta", byName.getJSONObject(1).getString("categoryName"));

        JSONArray titles = new JSONArray().put(new JSONObject().put("title", "b")).put(new JSONObject())
                .put(new JSONObject().put("title", "a"));
        // Sorting by a text key puts the entry without that key last, after a and b.
        assertEquals("[{\"title\":\"a\"},{\"title\":\"b\"},{}]", JSONHelper.sortJSONArray(titles, "title").toString());

        JSONArray positions = new JSONArray().put(new JSONObject().put("order", 2)).put(new JSONObject())
                .put(new JSONObject().put("order", 1));
        // Sorting by number puts the entry without the number first, so the text and number sorts
        // place a missing value at opposite ends.
        assertEquals("[{},{\"order\":1},{\"order\":2}]", JSONHelper.sortByNumber(positions, "order").toString());
    }
}
