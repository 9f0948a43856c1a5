/*
 * Requests PROGRAM recommendations from "/recommendations" on the server URL and shows them in
 * four-column WatchListCell cells. Each load aborts the previous request and reports whatever list
 * it ends up with.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.services.UniverseListService;
import com.ixnenex.network.LoaderCenter;

import org.json.JSONObject;

public class ProgramRecommendationsService extends UniverseListService {

    @Override
    protected void init() {
        contentType = "PROGRAM";
        numberOfColumns = 4;
        innerCellHeight = Tools.dpToPx(139);
        innerCellWidth = Tools.dpToPx(205);
        cellRendererClass = "WatchListCell";
    }

    @Override
    public void loadContent(){
        if (!shouldLoadOnExpiry()) {
            reportOnLoad();
            return;
        }

        // type is set on each expired load, so getData reports it only after the first fetch has
        // started.
        type = "RECOMMENDATION";

        JSONObject params = new JSONObject();
        JSONHelper.put(params, "contentType", contentType);

        if (loader != null) {
            loader.abort();
        }

        loader = LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/recommendations"), params, data -> {
            JSONObject resultObject = JSONHelper.parse(data);

            // retcode must be present and 0, and a data field must exist; otherwise fullDataArray
            // keeps its previous value.
            if (resultObject != null && (resultObject.has("retcode")) && (resultObject.optInt("retcode") == 0) && (resultObject.has("data"))) {
                JSONObject dataObject = resultObject.optJSONObject("data");

                if (dataObject != null && dataObject.has("list")) {
                    fullDataArray = dataObject.optJSONArray("list");
                }
            }

            // Reports even on failure. The old list, or null before any success, is shown, and a
            // null list clears the expiry.
            dataArray = fullDataArray;
            reportOnLoad();
        });
    }

}
