/*
 * Loads VOD items of vodType 0 and 1 through the VOD manager thirty at a time. loadContent fetches
 * the first page when the expiry has passed. loadMore appends later pages starting at the current
 * list length, until the total from the last response is reached. The first request sends vodType
 * at the top level of the parameters, while loadMore nests it in a "filters" object.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.services.UniverseListService;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeVodsService extends UniverseListService {

    @Override
    protected void init() {
        // init does not call the base init.
        cellWidth = Tools.dpToPx(92);
        focusedCellWidth = Tools.dpToPx(264);
        innerCellHeight = Tools.dpToPx(190);
        innerCellWidth = Tools.dpToPx(130);
        numberOfColumns = 6;
    }

    @Override
    public void loadMore() {
        // Needs a non-null dataArray. For example, with a total of 45 and 30 loaded, it requests
        // offset 30 and count 30.
        if (total == 0 || (total <= dataArray.length())) {
            return;
        }

        loadingMore = true;

        JSONObject params = new JSONObject();
        JSONHelper.put(params, "offset", dataArray.length());
        JSONHelper.put(params, "count", 30);

        JSONObject filters = new JSONObject();
        JSONArray categoryArray = new JSONArray();
        categoryArray.put(0);
        categoryArray.put(1);
        JSONHelper.put(filters, "vodType", categoryArray);
        JSONHelper.put(params, "filters", filters);

        // Aborts the pending request so that only the newest response appends.
        if (loader != null) {
            loader.abort();
        }

        // The callback receives an already parsed object, so no JSONHelper.parse call is needed
        // here.
        loader = BackendProxy.getInstance().mVodManager.queryHomeVodList(params, resultObject -> {
            loadingMore = false;

            if (resultObject == null) {
                return;
            }

            int retcode = resultObject.has("retcode") ? resultObject.optInt("retcode") : -1;

            if (retcode != 0 || !resultObject.has("data")) {
                return;
            }

            JSONObject data = resultObject.optJSONObject("data");

            if (data == null) {
                return;
            }

            total = data.optInt("total");

            // New items are appended in place, and the delegate is told with reportOnUpdate, which
            // leaves the expiry unchanged.
            if (data.has("list")) {
                JSONArray list = data.optJSONArray("list");

                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject currentItem = list.optJSONObject(i);
                        dataArray.put(currentItem);
                    }
                }

                reportOnUpdate();
            }
        });
    }

    @Override
    public void loadContent() {
        if (!shouldLoadOnExpiry()) {
            reportOnLoad();
            return;
        }

        JSONObject params = new JSONObject();
        JSONHelper.put(params, "offset", 0);
        JSONHelper.put(params, "count", 30);
        JSONArray categoryArray = new JSONArray();
        categoryArray.put(0);
        categoryArray.put(1);
        JSONHelper.put(params, "vodType", categoryArray);

        loader = BackendProxy.getInstance().mVodManager.queryHomeVodList(params, data -> {
            // The list is reset before parsing, so any failure reports an empty list, which clears
            // the expiry and makes the next loadContent fetch again.
            dataArray = new JSONArray();

            if (data != null) {
                int retcode = data.has("retcode") ? data.optInt("retcode") : -1;

                if (retcode == 0 && data.has("data")) {
                    JSONObject dataObject = data.optJSONObject("data");

                    if (dataObject != null) {
                        total = dataObject.optInt("total");

                        if (dataObject.has("list")) {
                            dataArray = dataObject.optJSONArray("list");
                        }

                        total = dataObject.optInt("total");
                    }
                }
            }

            // Reports on every response, including failures, unlike AudioBooksService.
            reportOnLoad();
        });
    }
}
