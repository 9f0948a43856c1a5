/*
 * Holds the state of one list row (its items, layout sizes, renderer names and an expiry time) and
 * loads its items. loadContent does nothing but report if the expiry has not passed. Otherwise,
 * when categoryId is set, it requests "/content", copies each item's rank for this row's id, sorts
 * by that rank, drops repeated ids and reports the result. reportOnLoad tells the delegate and
 * then sets the expiry that the next loadContent checks. getData packs the fields into one
 * JSONObject for consumers. Subclasses replace init, loadContent or hasContent to fill dataArray
 * from other sources.
 */
package com.mivanix.orbitnow.services;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.model.ContentModel;
import com.ixnenex.network.LoaderCenter;
import com.ixnenex.network.URLLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniverseListService extends GenericService {

    /**
     * The list the row shows; scheduleExpiry reads it to decide whether to set an expiry, and
     * subclasses append to it when loading more.
     */
    public JSONArray dataArray;

    public String name;
    public String background;
    public String contentType;
    public String id;
    public String type;
    public JSONArray localization;
    public String categoryId;
    public String noContentAvailable = "no_content_available";
    public String title;
    public String matrixCellRendererClass;
    public String cellRendererClass;
    public int cellWidth;
    public int focusedCellWidth;
    public JSONArray idList;
    public JSONArray contentList;
    public JSONArray fullDataArray;
    public JSONObject genre;
    public int numberOfColumns;
    public int innerCellWidth;
    public int innerCellHeight;
    /**
     * Null means the next loadContent fetches again; otherwise fetching is skipped until this time
     * has passed.
     */
    public Date expiry;

    public JSONArray params;
    public String noContentMessage;
    public Boolean contentLeftAlignment;
    public boolean ignoreViewAll = false;
    private JSONArray contentDataArray;
    public JSONArray slicedDataArray;
    public JSONArray providers = null;

    /**
     * Subclasses set this to true while a next-page request is pending and back to false when its
     * response arrives.
     */
    protected boolean loadingMore;

    /**
     * The request in flight, kept so cancelLoading or a newer request can abort it.
     */
    protected URLLoader loader;

    public void cancelLoading() {
        if (loader != null) {
            loader.abort();
        }
   }

    /**
     * The base row always claims content; subclasses backed by local lists return false when their
     * list is empty.
     */
    public Boolean hasContent() {
        return true;
    }

    /**
     * Expiry is scheduled after the delegate is notified and is derived from dataArray as it is at
     * that moment.
     */
    public void reportOnLoad() {
        if (delegate != null) {
            delegate.serviceDidFinishLoading();
        }

        scheduleExpiry();
    }

    public void reportOnUpdate() {
        if (delegate != null) {
            delegate.serviceDataUpdate();
        }
    }

    /**
     * An empty or null list clears the expiry, so an empty row is fetched again on the next
     * loadContent instead of being cached.
     */
    public void scheduleExpiry() {
        if (dataArray == null || (dataArray.length() <= 0)) {
            expiry = null;
        } else {
            expiry = Tools.newDate(0.5);
        }
    }

    public Boolean shouldLoadOnExpiry() {
        return  (
                expiry == null ||
                (Tools.now().getTime() > expiry.getTime())
                );
    }

    @Override
    public JSONObject getData() {
        // A new object replaces the previous one on each call, so callers holding an older result
        // do not see later changes.
        data = new JSONObject();

        try {
            data.put("id", id);
            data.put("contentType", contentType);
            data.put("localization", localization);
            data.put("name", name);
            data.put("type", type);
            data.put("categoryId", categoryId);
            data.put("noContentAvailable", noContentAvailable);
            data.put("background", background);
            data.put("noContentMessage", noContentMessage);

            data.put("dataArray", dataArray);
            data.put("slicedDataArray", slicedDataArray);
            data.put("params", params);

            data.put("idList", idList);
            data.put("contentList", contentList);
            data.put("fullDataArray", fullDataArray);

            data.put("cellWidth", cellWidth);
            data.put("focusedCellWidth", focusedCellWidth);
            data.put("numberOfColumns", numberOfColumns);
            data.put("innerCellWidth", innerCellWidth);
            data.put("innerCellHeight", innerCellHeight);
            data.put("contentLeftAlignment", contentLeftAlignment);
            data.put("ignoreViewAll", ignoreViewAll);
            data.put("cellRendererClass", cellRendererClass);
            data.put("matrixCellRendererClass", matrixCellRendererClass);

            if (expiry != null) {
                // Stored as epoch milliseconds, and only when an expiry exists.
                data.put("expiry", expiry.getTime());
            }
        } catch (JSONException e) {
            // If a put fails, the fields written so far are still returned.
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public void loadContent(){
        if (!shouldLoadOnExpiry()) {
            reportOnLoad();
            return;
        }

        // This path reports at once and does not return, so when categoryId is also set the
        // delegate is notified a second time after the request completes.
        if (contentDataArray != null) {
            dataArray = contentDataArray;
            reportOnLoad();
        }

        // Without a categoryId no request is made and nothing more is reported.
        if (categoryId != null) {
            JSONObject params = new JSONObject();
            JSONHelper.put(params, "categoryId", categoryId);
            JSONHelper.put(params, "includeExtendedInfo", true);

            loader = LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content"), params, data -> {
                JSONObject response = JSONHelper.parse(data);

                // An unparseable response or a non-zero retcode ends the callback without
                // reporting, so dataArray and the expiry keep their previous values.
                if (response == null) {
                    return;
                }

                // optInt returns 0 when retcode is missing, so a response without a retcode counts
                // as success here.
                if (response.optInt("retcode") == 0) {
                    JSONObject dataObject = response.optJSONObject("data");
                    if (dataObject != null) {
                        dataArray = dataObject.optJSONArray("list");
                        total = dataObject.optInt("total");
                        providers = dataObject.optJSONArray("providers");
                    }

                    // An empty or missing list is reported as an empty array, which leaves expiry
                    // null so the next load fetches again.
                    if (dataArray == null || (dataArray.length() == 0)) {
                        dataArray = new JSONArray();
                        reportOnLoad();
                        return;
                    }

                    // Each item can belong to several categories; the rank of the first entry
                    // whose categoryId matches this row's id, ignoring case, is copied onto the
                    // item for sortByRank.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject currentItem = dataArray.optJSONObject(i);

                        JSONArray categories = currentItem
                                .optJSONArray("categories");

                        if (categories != null) {
                            for (int j = 0; j < categories.length(); j++) {
                                JSONObject category = categories
                                        .optJSONObject(j);

                                if (category.optString("categoryId")
                                        .equalsIgnoreCase(id)) {
                                    JSONHelper.put(currentItem, "rank",
                                            category.optInt("rank"));
                                    break;
                                }
                            }
                        }
                    }

                    dataArray = sortByRank(dataArray);

                    JSONArray tempDataArray = new JSONArray();

                    // Used as a set of seen keys; ids and contentIds share the same key space.
                    JSONObject mightItemExistBefore = new JSONObject();

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject currentItem = dataArray.optJSONObject(i);

                        String currentItemId = currentItem.optString("id");

                        // optString gives an empty string, never null, for a missing id, so items
                        // without an id share one key. For ids A, A with contentId X, and A with
                        // contentId X, the first is kept, the second is kept because X is new, and
                        // the third is dropped.
                        if (currentItemId == null || mightItemExistBefore.has(currentItemId)) {
                            // Duplicate id: keep the item only if its contentId has not been seen yet
                            if (currentItem.has("contentId") && !mightItemExistBefore.has(currentItem.optString("contentId"))) {
                                tempDataArray.put(currentItem);
                                JSONHelper.put(mightItemExistBefore, currentItem.optString("contentId"), true);
                                continue;
                            }

                            continue;
                        }
                        tempDataArray.put(currentItem);
                        JSONHelper.put(mightItemExistBefore, currentItemId, true);
                    }

                    dataArray = tempDataArray;

                    reportOnLoad();
                }

            });
        }
    }

    /**
     * Copies the items into a list, sorts it by ContentModel.getRank in ascending order, and
     * copies it back. Collections.sort is stable, so items with equal ranks keep their input
     * order.
     */
    protected JSONArray sortByRank(JSONArray input) {

        JSONArray output = new JSONArray();
        List<JSONObject> objects = new ArrayList<>();

        for (int i = 0; i < input.length(); i++) {
            objects.add(input.optJSONObject(i));
        }

        Collections.sort(objects, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) { //The comparator function declares o1 and o2 to be ranked the same if both of them have a rank of zero.
                // Each comparison wraps both objects in fresh ContentModel instances so that the
                // rank is read through getRank.
                ContentModel c1 = new ContentModel();
                c1.data = o1;
                ContentModel c2 = new ContentModel();
                c2.data = o2;

                return Integer.valueOf(c1.getRank()).compareTo(Integer.valueOf(c2.getRank()));
            }
        });

        for (int i = 0; i < input.length(); i++) {
            output.put(objects.get(i));
        }
        return output;
    }

}
