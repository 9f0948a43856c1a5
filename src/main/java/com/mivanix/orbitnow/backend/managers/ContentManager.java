/*
 * Keeps session caches of locked items, hidden items and rating names, and wraps the backend
 * content requests. The query methods fetch a list through LoaderCenter.performRequest and keep it
 * only when the reply has retcode 0 and a data.list, rebuilding the array and its id-keyed map.
 * The lock and hide mutators change those caches at once, then post the change and hand the parsed
 * reply to the callback. Lookups such as isLockedContent and getRatingById read only the maps, so
 * they report nothing locked, or fall back, until the matching query or setter has run; clear()
 * drops all three caches.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnArrayResult;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.ContentModel;
import com.ixnenex.network.LoaderCenter;
import com.ixnenex.network.URLLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentManager {

    /**
     * Each list is mirrored by the map below it for lookup by id. Both are null until their query
     * succeeds (or, for locked and hidden, until the first lock or hide change) and again after clear().
     */
    public JSONArray mAllLockedContent;
    public JSONArray mAllHiddenContent;
    public JSONArray mAllRatingsContent;

    public HashMap<String, JSONObject> mAllLockedContentMap;
    public HashMap<String, JSONObject> mAllHiddenContentMap;
    public HashMap<String, String> mAllRatingsContentMap;

    /**
     * Set to an empty object at the start of each loadRows call. After a successful reply it holds
     * the whole parsed root, whose top-level keys also carry the rank-sorted row arrays.
     */
    public JSONObject rowsSections = new JSONObject();
    /**
     * getRatingWith reads this as a lookup from a rating id string to display text. This class
     * only reads it.
     */
    public JSONObject ratingsMap;
    public JSONObject vodContentsCache;

    /**
     * The session counts as a guest when no profile is selected or when the selected profile's
     * loginName equals "temp" ignoring case, so "TEMP" is also a guest.
     */
    public boolean checkIfGuestBool() {
        JSONObject profile = Utility.instance.selectedProfile;
        if(profile == null || profile.optString("loginName").equalsIgnoreCase("temp"))
            return true;

        return false;
    }

    /**
     * An item is locked only when its rating is strictly above the selected profile's PG level:
     * ratingId 3 with selected PG 2 is locked, and ratingId 2 is not. For a wrapper carrying
     * currentProgram, the nested program is checked instead of the wrapper.
     */
    public boolean isRatingLockedContent(JSONObject contentModel) {
        if (contentModel == null) return false;

        if (contentModel.has("currentProgram")) {
            contentModel = contentModel.optJSONObject("currentProgram");
        }

        // ratingId takes precedence over targetRatingId. A tv_channel target with neither takes
        // its rating from the global channel found by targetContentId, and any other shape is
        // never rating-locked.
        if(contentModel.has("ratingId"))
            return contentModel.optInt("ratingId") > BackendProxy.getInstance().mProfilesManager.getSelectedPG();
        else if(contentModel.has("targetRatingId"))
            return contentModel.optInt("targetRatingId") > BackendProxy.getInstance().mProfilesManager.getSelectedPG();
        else if(contentModel.has("targetContentType") && contentModel.optString("targetContentType").equalsIgnoreCase("tv_channel")){
            JSONObject channelModel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(contentModel.optString("targetContentId"));
            return channelModel.optInt("ratingId") > BackendProxy.getInstance().mProfilesManager.getSelectedPG();
        }


        return false;
    }

    /**
     * On retcode 0 with data.list, the locked cache is rebuilt through setLockedContentDataArray.
     * The callback gets the parsed root even for failure codes, but is not called at all when the
     * transport result is null.
     */
    public void queryLockedContent(final OnJsonResult callback){
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content/locked"), new JSONObject(), new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    JSONObject root_model = JSONHelper.parse(result);

                    if (root_model != null) {
                        if (root_model.has("retcode")) {
                            int resCode = root_model.optInt("retcode");
                            if (resCode == 0) {
                                if (root_model.has("data")) {
                                    JSONObject data = root_model.optJSONObject("data");
                                    if (data != null) {
                                        if (data.has("list")) {
                                            ContentManager.this.setLockedContentDataArray(data.optJSONArray("list"));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Reached even when retcode is non-zero or the list is missing, so callers
                    // must inspect the response themselves; in those cases the existing cache is
                    // left untouched.
                    if (callback != null) {
                        callback.onResult(root_model);
                    }
                }
            }
        });}

    /**
     * The given array becomes the locked list by reference, and the map is rebuilt from scratch,
     * keyed by each entry's contentId. A later entry with the same contentId replaces the earlier
     * one in the map, while both stay in the array. The argument must be non-null, because its
     * length is read.
     */
    public void setLockedContentDataArray(JSONArray locked) {
        mAllLockedContent = locked;
        mAllLockedContentMap = new HashMap<>();

        for (int i = 0; i < mAllLockedContent.length(); i++) {
            JSONObject obj = mAllLockedContent.optJSONObject(i);
            mAllLockedContentMap.put(obj.optString("contentId"), obj);
        }
    }

    /**
     * Evaluate last chance
     */
    public void lastChance(final OnJsonResult result)
    {
        // Unlike the other wrappers, a null transport result is still reported, as a null
        // JSONObject, so the callback fires on that path as well.
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/catchup/last-chance"), new JSONObject(), (res) ->
        {
            if (res == null)
            {
                if (result != null)
                    result.onResult(null);

                return;
            }

            JSONObject resp = JSONHelper.parse(res);
            if (result != null)
                result.onResult(resp);
        });
    }

    /**
     * Works as a toggle: anything isLockedContent already reports is unlocked, and everything else
     * is locked. Both branches return before the server replies, and the callback later carries
     * the server's answer.
     */
    public void lockOrUnlockContent(JSONObject chan, OnJsonResult callback) {
        if (isLockedContent(chan) == true) {
            unlockContent(chan, callback);

            return;
        }

        lockContent(chan, callback);
    }

    /**
     * The lock is recorded locally before the request, keyed by the item's id field. A missing
     * cache is first created empty, so a lock works even before queryLockedContent has run.
     */
    public void lockContent(JSONObject content, final OnJsonResult callback) {
        String cId = content.optString("id");
        if (mAllLockedContentMap == null)
            setLockedContentDataArray(new JSONArray());
        // An id that is already locked returns without sending a request and without calling the
        // callback.
        if (mAllLockedContentMap.containsKey(cId))
            return;

        mAllLockedContent.put(content);
        mAllLockedContentMap.put(cId, content);

        JSONObject data = new JSONObject();
        JSONHelper.put(data, "contentId", cId);

        // The request is not awaited, and a failing reply does not remove the local entry. The
        // callback receives whatever JSONHelper.parse makes of the reply.
        LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/content/locked/add"), data, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(root_model);
                }
            }
        });
    }

    /**
     * The item is removed locally first, then the delete is posted. The array scan matches entries
     * on their id field and removes only the first hit; the map entry is removed with the same id
     * as key.
     */
    public void unlockContent(JSONObject content, final OnJsonResult callback) {
        String cId = content.optString("id");
        if (mAllLockedContentMap == null)
            setLockedContentDataArray(new JSONArray());

        for (int i = 0; i < mAllLockedContent.length(); i++) {
            JSONObject current = mAllLockedContent.optJSONObject(i);
            // Non-object entries come back as null from optJSONObject and are skipped, so the scan
            // continues past them.
            if(current == null)continue;

            if (cId.equals(current.optString("id"))) {
                mAllLockedContent.remove(i);
                break;
            }
        }

        // Runs even when the scan found no match, so this id is always gone from the map
        // afterwards.
        mAllLockedContentMap.remove(cId);

        JSONObject data = new JSONObject();
        JSONHelper.put(data, "contentId", cId);

        LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/content/locked/delete"), data, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(root_model);
                }
            }
        });
    }

    /**
     * Only programs can have a locked parent. A program counts as locked when the channel resolved
     * from its channel id is in the lock cache; other content returns false.
     */
    public boolean isParentLocked(ContentModel content) {
        if (content == null)
            return false;

        if (content.isProgram()) {
            JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(content.getChannelId());
            return isLockedContent(channel);
        }

        return false;
    }

    /**
     * Only objects whose contentType is exactly "PROGRAM" and that carry channelId or epgChannelId
     * qualify. The JSON is wrapped in a ContentModel so that getChannelId picks the channel id the
     * same way as in the other overload.
     */
    public boolean isParentLocked(JSONObject content) {
        if (content == null)
            return false;

        if (!content.has("contentType"))
            return false;

        String type = content.optString("contentType");
        if (!type.equals("PROGRAM"))
            return false;

        if (!content.has("channelId") && !content.has("epgChannelId"))
            return false;

        ContentModel model = new ContentModel();
        model.data = content;
        JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(model.getChannelId());

        return isLockedContent(channel);
    }

    /**
     * The lookup key depends on the object's shape. CHANNEL items use contentId, and tv_channel
     * targets use targetContentId; that branch is reached only when contentType and contentId are
     * also present. Every other object, including one missing those fields, is looked up by id. A
     * null cache or a null object is never locked.
     */
    public boolean isLockedContent(JSONObject chan) {
        if (mAllLockedContentMap != null && chan != null && chan.has("contentType") && chan.has("contentId")) {
            String cId;
            if (chan.optString("contentType").equalsIgnoreCase("CHANNEL")) {
                cId = chan.optString("contentId");
                return mAllLockedContentMap.containsKey(cId);
            } else if (chan.optString("targetContentType").equalsIgnoreCase("tv_channel")) {
                cId = chan.optString("targetContentId");
                return mAllLockedContentMap.containsKey(cId);
            }
        }

        return (mAllLockedContentMap != null && chan != null) ? mAllLockedContentMap.containsKey(chan.optString("id")) : false;
    }

    /**
     * Checks the string directly against the lock map, whose keys are whatever ids the cache was
     * built or updated with.
     */
    public boolean isLockedContent(String chan) {
        return (mAllLockedContentMap != null) ? mAllLockedContentMap.containsKey(chan) : false;
    }

    /**
     * Unlike queryLockedContent, this resets the hidden cache to empty as soon as any non-null
     * reply arrives. A failing retcode therefore leaves nothing hidden, rather than keeping the
     * old list.
     */
    public void queryHiddenContent(final OnJsonResult callback){
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content/hidden"), new JSONObject(), new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    mAllHiddenContentMap = new HashMap<String, JSONObject>();
                    mAllHiddenContent = new JSONArray();

                    JSONObject root_model = JSONHelper.parse(result);

                    if (root_model != null) {
                        if (root_model.has("retcode")) {
                            int resCode = root_model.optInt("retcode");
                            if (resCode == 0) {
                                if (root_model.has("data")) {
                                    JSONObject data = root_model.optJSONObject("data");
                                    if (data != null) {
                                        if (data.has("list")) {
                                            mAllHiddenContent = data.optJSONArray("list");
                                            for (int i = 0; i < mAllHiddenContent.length(); i++) {
                                                JSONObject obj = mAllHiddenContent.optJSONObject(i);
                                                // Keyed by contentId, in the same way as the locked
                                                // map.
                                                mAllHiddenContentMap.put(obj.optString("contentId"), obj);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onResult(root_model);
                    }
                }
            }
        });
    }

    /**
     * Works like lockContent for the hidden cache. An empty cache is created if none exists. An id
     * already present returns without a callback. Otherwise the item is recorded by its id before
     * the request, and the entry is not undone if the request fails.
     */
    public void addHiddenContent(JSONObject content, final OnJsonResult callback) {
        String cId = content.optString("id");
        if (mAllHiddenContentMap == null) {
            mAllHiddenContentMap = new HashMap<String, JSONObject>();
            mAllHiddenContent = new JSONArray();
        }
        if (mAllHiddenContentMap.containsKey(cId)) {
            return;
        }

        mAllHiddenContent.put(content);
        mAllHiddenContentMap.put(cId, content);

        JSONObject data = new JSONObject();
        JSONHelper.put(data, "contentId", cId);

        LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/content/hidden/add"), data, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(root_model);
                }
            }
        });
    }

    /**
     * Uses the same order as unlockContent. The first array entry whose id matches is removed, the
     * map entry is dropped whether or not a match was found, and then the delete request is sent.
     */
    public void removeHiddenContent(JSONObject content, final OnJsonResult callback) {
        String cId = content.optString("id");
        if (mAllHiddenContentMap == null) {
            mAllHiddenContentMap = new HashMap<String, JSONObject>();
            mAllHiddenContent = new JSONArray();
        }

        for (int i = 0; i < mAllHiddenContent.length(); i++) {
            JSONObject current = mAllHiddenContent.optJSONObject(i);
            if(current == null)continue;

            if (cId.equals(current.optString("id"))) {
                mAllHiddenContent.remove(i);
                break;
            }
        }

        mAllHiddenContentMap.remove(cId);

        JSONObject data = new JSONObject();
        JSONHelper.put(data, "contentId", cId);

        LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/content/hidden/delete"), data, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);

                if (callback != null) {
                    callback.onResult(root_model);
                }
            }
        });
    }

    /**
     * Only the item's id field is used, whatever its content type.
     */
    public boolean isHiddenContent(JSONObject content) {
        return mAllHiddenContentMap != null && mAllHiddenContentMap.containsKey(content.optString("id"));
    }

    /**
     * Returns the loader from performRequest so the caller keeps a handle on the request. No cache
     * is touched; the parsed reply goes straight to the callback.
     */
    public URLLoader loadContent(String contentId, String genreId, String contentType, final OnJsonResult callback) {
        JSONObject data = new JSONObject();
        JSONHelper.put(data, "contentId", contentId);
        JSONHelper.put(data, "genreId", genreId);
        JSONHelper.put(data, "contentType", contentType);

        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content"), data, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(root_model);
                }
            }
        });
    }

    /**
     * The caller builds the whole request body, which is sent unchanged; nothing is cached.
     */
    public URLLoader loadContentList(JSONObject data, final OnJsonResult callback) {
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content/vod/list"), data, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);

                if (callback != null) {
                    callback.onResult(root_model);
                }
            }
        });
    }

    /**
     * Same pass-through shape as loadContentList, posting reqData to the details list path.
     */
    public URLLoader loadContentDetailsList(JSONObject reqData, final OnJsonResult callback)
    {
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content/details/list"), reqData, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(root_model);
                }
            }
        });
    }

    /**
     * Posts reqData unchanged to the single details path and returns the loader.
     */
    public URLLoader loadContentDetails(JSONObject reqData, final OnJsonResult callback)
    {
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content/details"), reqData, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(root_model);
                }
            }
        });
    }

    /**
     * Requests only the immediate children of parentId by sending directChildren set to 1 along
     * with the id.
     */
    public URLLoader loadDirectChildren(String parentId, OnJsonResult result) {
        JSONObject data = new JSONObject();
        JSONHelper.put(data, "directChildren", 1);
        JSONHelper.put(data, "id", parentId);

        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/children"), data, (res) -> {
            JSONObject rootDataObj = JSONHelper.parse(res);
            if (result != null)
                result.onResult(rootDataObj);
        });
    }

    /**
     * The request body is passed through unchanged, and the parsed reply goes to the callback.
     */
    public URLLoader getProgramById(JSONObject request, final OnJsonResult callback) {
        return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/getProgramById"), request, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);
                if (callback != null) {
                    callback.onResult(root_model);
                }
            }
        });
    }

    /**
     * Uses the same response checks as queryLockedContent. On success, setRatingsDataArray
     * rebuilds the id-to-name map that getRatingById reads; a non-zero retcode leaves the previous
     * ratings in place.
     */
    public void loadRatings(final OnJsonResult callback) {
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/ratings"), new JSONObject(), new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    JSONObject root_model = JSONHelper.parse(result);
                    if (root_model != null) {
                        if (root_model.has("retcode")) {
                            int resCode = root_model.optInt("retcode");
                            if (resCode == 0) {
                                if (root_model.has("data")) {
                                    JSONObject data = root_model.optJSONObject("data");
                                    if (data != null) {
                                        if (data.has("list")) {
                                            ContentManager.this.setRatingsDataArray(data.optJSONArray("list"));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onResult(root_model);
                    }
                }
            }
        });
    }

    /**
     * Rewrites ratingName and ratingDescription in place on each entry with ratingId 0 to 4, using
     * localized text, then maps ratingId to the resulting name. Matching is on the exact string,
     * so "02" is not treated as "2". For example, an entry with ratingId "2" ends up mapped from
     * "2" to the localized R12 label.
     */
    public void setRatingsDataArray(JSONArray ratings) {
        mAllRatingsContent = ratings;
        mAllRatingsContentMap = new HashMap<>();

        for (int i = 0; i < mAllRatingsContent.length(); i++) {
            JSONObject data = mAllRatingsContent.optJSONObject(i);
            switch (data.optString("ratingId")) {
                case "0":
                    JSONHelper.put(data, "ratingName", D.localize("G"));
                    JSONHelper.put(data, "ratingDescription", D.localize("i_allow_access_to_all_content_at_all_times"));
                    break;
                case "1":
                    JSONHelper.put(data, "ratingName", D.localize("PG"));
                    JSONHelper.put(data, "ratingDescription", D.localize("i_block_access_to_content_PG_and_above"));
                    break;
                case "2":
                    JSONHelper.put(data, "ratingName", D.localize("R12"));
                    JSONHelper.put(data, "ratingDescription", D.localize("i_block_access_to_content_R12_and_above"));
                    break;
                case "3":
                    JSONHelper.put(data, "ratingName", D.localize("R15"));
                    JSONHelper.put(data, "ratingDescription", D.localize("i_block_access_to_content_R15_and_above"));
                    break;
                case "4":
                    JSONHelper.put(data, "ratingName", D.localize("R18"));
                    JSONHelper.put(data, "ratingDescription", D.localize("i_block_access_to_R18_content_only"));
                    break;
            }

            // Runs for every entry. Known ids get the localized name; other ids get the server's
            // name, or an empty string when the field is absent.
            mAllRatingsContentMap.put(data.optString("ratingId"), data.optString("ratingName"));
        }
    }

    /**
     * Unlike the load methods, this returns no URLLoader, so the caller has no handle on the
     * request.
     */
    public void getContentMedia(String contentId, final OnJsonResult callBack) {
        JSONObject data = new JSONObject();
        JSONHelper.put(data, "contentId", contentId);
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content/media"), data, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);

                if (callBack != null) {
                    callBack.onResult(root_model);
                }
            }
        });
    }

    /**
     * Same shape as getContentMedia, posting the content id to the trailer path.
     */
    public void getTrailer(String contentId, final OnJsonResult callBack) {
        JSONObject data = new JSONObject();
        JSONHelper.put(data, "contentId", contentId);
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content/trailer"), data, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {
                JSONObject root_model = JSONHelper.parse(result);

                if (callBack != null) {
                    callBack.onResult(root_model);
                }
            }
        });
    }

    /**
     * When Tools.isNullOrEmpty accepts the id, 0 is used. Other non-numeric text makes
     * Integer.parseInt throw NumberFormatException, for example " 3". "03" parses to 3 and is
     * looked up as "3".
     */
    public String getRatingById(String ratingId) {
        int rid = Integer.parseInt(Tools.isNullOrEmpty(ratingId) ? "0" : ratingId);
        return getRatingById(rid);
    }

    /**
     * Before loadRatings or setRatingsDataArray has run, this returns the localized "none" text.
     * Afterwards, an id missing from the map yields null.
     */
    public String getRatingById(int rid) {
        if (mAllRatingsContentMap == null)
            return D.localize("none");

        return mAllRatingsContentMap.get(String.valueOf(rid));
    }

    /**
     * Resets only the locked, hidden and ratings caches; rowsSections, ratingsMap and
     * vodContentsCache are kept. After this, lookups behave as they did before the first query.
     */
    public void clear() {
        mAllLockedContentMap = null;
        mAllHiddenContentMap = null;
        mAllRatingsContentMap = null;
        mAllLockedContent = null;
        mAllHiddenContent = null;
        mAllRatingsContent = null;
    }

    /**
     * Returns "G" for a null channel. Otherwise it returns the text stored in ratingsMap under the
     * channel's ratingId, and optString gives an empty string when that key is absent.
     */
    public String getRatingWith(JSONObject channel) {
        if (channel != null && ratingsMap.optString(channel.optString("ratingId")) != null) {
            return ratingsMap.optString(channel.optString("ratingId"));
        }
        return "G";
    }

    /**
     * Copies the objects into a list, sorts them ascending by rank, and builds a new array.
     * Entries without a rank sort as 0, and Collections.sort is stable, so equal ranks keep their
     * input order. For example, ranks 3, missing, 1 come out as missing, 1, 3.
     */
    private static JSONArray sortJsonArray(JSONArray array) {
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();

        for (int i = 0; i < array.length(); i++) {
            jsonValues.add(array.optJSONObject(i));
        }

        Collections.sort(jsonValues, (a, b) -> {
            Integer valA = 0;
            Integer valB = 0;

            valA = a.optInt("rank");
            valB = b.optInt("rank");
            return valA.compareTo(valB);
        });

        for (int i = 0; i < array.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }

        return sortedJsonArray;
    }

    /**
     * rowsSections is emptied before the request, so readers see an empty object until the reply
     * is handled. On retcode 0 with a data object, each array under data is sorted by rank and
     * stored on the root, and the root becomes rowsSections.
     */
    public void loadRows(final OnArrayResult result) {
        rowsSections = new JSONObject();

        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/rows"), new JSONObject(), (res) ->
        {
            JSONObject root = JSONHelper.parse(res);
            if (root != null && root.has("retcode") && root.optInt("retcode") == 0) {
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray rows = data.optJSONArray(key);
                        if (rows != null) {
                            // The sorted copy is written on root, not on data, so data.movies, for
                            // example, stays unsorted while root.movies is sorted.
                            JSONHelper.put(root, key, sortJsonArray(rows));
                        }
                    }
                    rowsSections = root;
                }
            }

            if (result != null) {
                // The callback receives null rather than the rows; it only signals that the reply
                // was handled, and callers then read rowsSections.
                result.onResult(null);
            }
        });

    }

}
