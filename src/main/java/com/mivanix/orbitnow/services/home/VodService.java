/*
 * Loads one VOD row for the home screen in one of two ways. When `provider` is set, it requests a
 * content list filtered by the provider's categoryId and keeps the inner list of the first group
 * returned. Otherwise it requests details for the ids in `idList`. Both paths abort any earlier
 * loader, store the result in `dataArray` (falling back to an empty array), and call
 * `reportOnLoad` from the callback. When `shouldLoadOnExpiry` is false, the current data is
 * reported without a request. `getData` adds the provider to the inherited data object.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.services.UniverseListService;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodService extends UniverseListService {
    /**
     * When non-null, this picks the category request path, and it is copied into the output of
     * `getData`.
     */
    public JSONObject provider;

    @Override
    protected void init() {
        // Starts empty on each `init`; the id path sends whatever ids are in it when `loadContent`
        // runs.
        idList = new JSONArray();
        cellRendererClass = "VodUniverseContentCell";
        cellWidth = Tools.dpToPx(92);
        focusedCellWidth = Tools.dpToPx(264);
        innerCellHeight = Tools.dpToPx(190);
        innerCellWidth = Tools.dpToPx(130);
        numberOfColumns = 6;
    }


    @Override
    public void loadContent() {
        // No request is made here; the existing `dataArray` is reported as it stands.
        if (!shouldLoadOnExpiry()) {
            reportOnLoad();
        } else {
            JSONObject request = new JSONObject();

            JSONArray requestArray = new JSONArray();
            if (provider != null) {
                JSONObject item = new JSONObject();
                JSONHelper.put(item, "categoryId", provider.optString("categoryId"));
                JSONHelper.put(requestArray, item);
                JSONHelper.put(request, "filters", requestArray);
                // Cancels any request still in flight before a new one replaces the `loader`
                // reference.
                if (loader != null) {
                    loader.abort();
                }
                loader = BackendProxy.getInstance().mContentManager.loadContentList(request, result -> {
                    if (result != null && result.optJSONObject("data") != null) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            JSONArray list = data.optJSONArray("list");
                            if (list != null) {
                                // The response nests groups: `data.list` holds groups, each with
                                // its own `list`. For example, `data.list =
                                // [{list:[a,b]},{list:[c]}]` yields `[a,b]`.
                                JSONObject first = list.optJSONObject(0);
                                if (first != null) {
                                    dataArray = first.optJSONArray("list");
                                }
                            }
                        }
                    }
                    // This path does not clear `dataArray` before the request. If the response
                    // lacks the expected structure, the previous array stays in place, and only a
                    // null becomes empty.
                    if (dataArray == null) {
                        dataArray = new JSONArray();
                    }
                    reportOnLoad();
                });

            } else {
                // Cleared before the request, so a response without `data.list` leaves an empty
                // row rather than the previous items.
                dataArray = new JSONArray();
                for (int i = 0; i < idList.length(); i++) {
                    JSONHelper.put(requestArray, idList.optString(i));
                }
                // The request body has the form `{contentType: "VOD", id: [id1, id2, ...]}`.
                JSONHelper.put(request, "contentType", "VOD");
                JSONHelper.put(request, "id", requestArray);
                if (loader != null) {
                    loader.abort();
                }
                loader = BackendProxy.getInstance().mContentManager.loadContentDetailsList(request, result -> {
                    if (result != null && result.optJSONObject("data") != null) {
                        dataArray = result.optJSONObject("data").optJSONArray("list");
                    }
                    if (dataArray == null) {
                        dataArray = new JSONArray();
                    }
                    reportOnLoad();
                });
            }
        }
    }

    @Override
    public JSONObject getData() {
        // `super.getData()` fills the inherited `data` field, which this method then extends and
        // returns.
        super.getData();
        JSONHelper.put(data, "provider", provider);
        return data;
    }
}
