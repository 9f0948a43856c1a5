/*
 * Requests VOD recommendations from "/recommendations" on the server URL and shows them in
 * six-column cells, reporting only when the list is not empty.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.services.UniverseListService;
import com.ixnenex.network.LoaderCenter;

import org.json.JSONObject;

public class RecommendationsService extends UniverseListService {

    @Override
    protected void init() {
        cellRendererClass = "RecommendationViewCell";
        contentType = "VOD";
        numberOfColumns = 6;
        cellWidth = Tools.dpToPx(92);
        focusedCellWidth = Tools.dpToPx(264);
        innerCellHeight = Tools.dpToPx(190);
        innerCellWidth = Tools.dpToPx(130);
    }

    @Override
    public void loadContent(){
        if (!shouldLoadOnExpiry()) {
            reportOnLoad();
            return;
        }

        type = "RECOMMENDATION";

        JSONObject params = new JSONObject();
        JSONHelper.put(params, "contentType", contentType);

        loader = LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/recommendations"), params, data -> {
            JSONObject resultObject = JSONHelper.parse(data);

            // retcode is compared as the string "0"; a missing retcode gives an empty string and
            // counts as failure.
            if (resultObject != null && resultObject.optString("retcode").equalsIgnoreCase("0")) {
                JSONObject dataObject = resultObject.optJSONObject("data");
                // A success response without a data object clears fullDataArray to null.
                fullDataArray = dataObject != null ? dataObject.optJSONArray("list") : null;
            }

            // An empty or failed result does not notify the delegate, so the row keeps its
            // previous items and expiry.
            if (fullDataArray != null && fullDataArray.length() > 0) {
                dataArray = fullDataArray;
                reportOnLoad();
            }
        });
    }
}
