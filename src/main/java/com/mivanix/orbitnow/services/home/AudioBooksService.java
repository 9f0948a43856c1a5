/*
 * Loads the audiobook catalogue from "/audiobooks/all" thirty items at a time. loadContent fetches
 * the first page when the expiry has passed. loadMore then appends the next page, starting at the
 * current list length, until the server's total is reached. Both requests replace loader.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.model.ContentType;
import com.mivanix.orbitnow.services.UniverseListService;
import com.ixnenex.network.LoaderCenter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioBooksService extends UniverseListService {

    @Override
    protected void init() {
        // init does not call the base init and sets square 105 dp cells in six columns.
        cellRendererClass = "AudioBooksViewCell";
        contentType = "AUDIOBOOK";
        numberOfColumns = 6;
        cellWidth = Tools.dpToPx(105);
        focusedCellWidth = Tools.dpToPx(105);
        innerCellHeight = Tools.dpToPx(105);
        innerCellWidth = Tools.dpToPx(105);

        type = ContentType.AUDIOBOOK;
    }

    @Override
    public void loadContent(){
        if (!shouldLoadOnExpiry()) {
            reportOnLoad();
            return;
        }

        type = ContentType.AUDIOBOOK;

        JSONObject params = new JSONObject();
        JSONHelper.put(params, "count", 30);
        JSONHelper.put(params, "offset", 0);

        loader = LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/audiobooks/all"), params, result -> {
            JSONObject resultObject = JSONHelper.parse(result);

            // Here retcode is compared as the string "0".
            if (resultObject != null && resultObject.optString("retcode").equalsIgnoreCase("0")) {
                JSONObject data = resultObject.optJSONObject("data");
                if (data != null) {
                    total = data.optInt("total");
                    fullDataArray = data.optJSONArray("list");
                }
            }

            // Reports only when there are items. A failed response leaves fullDataArray as it was,
            // so a previously loaded list is reported again, and a first failure reports nothing.
            if (fullDataArray != null && fullDataArray.length() > 0) {
                // dataArray and fullDataArray are the same array from here on, so later appends by
                // loadMore change both.
                dataArray = fullDataArray;
                reportOnLoad();
            }
        });

    }

    @Override
    public void loadMore() {
        // Needs dataArray from a successful loadContent. It stops when total is unknown (0) or
        // already reached; for example, with a total of 75 and 60 loaded, the next request asks
        // for offset 60 and count 30.
        if (total == 0 || (total <= dataArray.length())) {
            return;
        }

        loadingMore = true;

        JSONObject params = new JSONObject();
        JSONHelper.put(params, "offset", dataArray.length());
        JSONHelper.put(params, "count", 30);

        // Aborts the previous request so that two responses cannot append to the list at once.
        if (loader != null) {
            loader.abort();
        }

        loader = LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/audiobooks/all"), params, result -> {
            loadingMore = false;

            JSONObject resultObject = JSONHelper.parse(result);

            if (resultObject == null) {
                return;
            }

            // Unlike the base class, a missing retcode is treated as failure (-1).
            int retcode = resultObject.has("retcode") ? resultObject.optInt("retcode") : -1;

            if (retcode != 0 || !resultObject.has("data")) {
                return;
            }

            JSONObject data = resultObject.optJSONObject("data");

            if (data == null) {
                return;
            }

            total = data.optInt("total");

            if (data.has("list")) {
                JSONArray list = data.optJSONArray("list");

                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject currentItem = list.optJSONObject(i);
                        dataArray.put(currentItem);
                    }
                }

                // reportOnUpdate does not reschedule the expiry, so appended pages do not extend
                // the cache time.
                reportOnUpdate();
            }
        });
    }


}
