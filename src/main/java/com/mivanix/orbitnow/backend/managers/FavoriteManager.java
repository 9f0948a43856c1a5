/*
 * Keeps an in-memory copy of the user's favourites from the backend "/favorites" path and derives
 * lookup structures from it. It builds a map by content id, a list of channel favourites,
 * watch-list and audiobook lists, and filter entries for the watch list. queryFavorites passes the
 * response list to setFavoriteDataArray, which rebuilds the map and channel list. It also clears
 * the cached filter so getWatchListFilter rebuilds it on its next call. mAllCatalogsMap is not
 * assigned in this class, yet getWatchList, getCatalogId and getWatchlistFilter read it, so
 * callers must fill it first. getAudioList relies on getWatchList to build its list.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnArrayResult;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.mivanix.orbitnow.model.ContentModel;
import com.ixnenex.network.LoaderCenter;
import com.ixnenex.network.URLLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteManager {
    /**
     * Catalog names used as keys into mAllCatalogsMap; getWatchList looks up CAT_WATCHLIST to find
     * the watch-list catalog id.
     */
    public static final String CAT_FAVORITES = "favorites";
    public static final String CAT_WATCHLIST = "watchlist";
    public static final String CAT_ARTIST = "artists";

    /**
     * Category names accepted by isAcceptable, compared ignoring case, so a VOD category named
     * "movies" or "Series" passes.
     */
    public static final String SERIES = "SERIES";
    public static final String ALL = "ALL";
    public static final String MOVIES = "MOVIES";
    public static final String SHOWS = "SHOWS";

    /**
     * getWatchListFilter compares this, ignoring case, with each categoryName to set isSelected;
     * the default "all" selects the synthetic All entry.
     */
    public String mLastSelectedWatchListFilter = "all";
    public String mLastSelectedChannelListFilter = "-1";

    /**
     * An array containing all the user's favourite items.
     */
    public JSONArray mAllFavorites;
    /**
     * An array containing all the Catalogs.
     */
    public JSONArray mAllCatalogs;
    /**
     * A dictionary containing all the user's favourite items, keyed by content id.
     */
    public JSONObject mAllFavoritesMap;
    /**
     * A dictionary containing all the Catalogs.
     */
    public JSONObject mAllCatalogsMap;

    /**
     * Filter entries cached by getWatchListFilter; set to null after each successful favourites
     * load so the next call rebuilds them.
     */
    public JSONArray mWatchListFilter;
    /**
     * Rebuilt by setFavoriteDataArray with only those CHANNEL favourites whose channel the
     * channels manager can resolve.
     */
    public JSONArray mChannelFavorites;
    /**
     * These two lists are replaced by every getWatchList call and stay null until its first
     * successful run, which getAudioList uses as its trigger.
     */
    public JSONArray mWatchListFavorites;
    public JSONArray mAudioListFavorites;

    /**
     * Queries all favorites for user and initialize the mAllFavorites array.
     *
     * @param callback - the callback.
     */
    public void queryFavorites(OnJsonResult callback) {
        JSONObject params = new JSONObject();
        // The request is sent with an empty parameter object; the anonymous callback below runs
        // when the loader delivers the response text.
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/favorites"), params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String text) {

                // When the text is null, neither the stored favourites nor the callback are
                // touched.
                if (text != null) {
                    JSONObject json = JSONHelper.parse(text);
                    if (json != null) {
                        // Only retcode 0 with a data.list replaces the stored favourites; other
                        // responses leave state as it was but still reach the callback, with json
                        // null when parsing failed.
                        if (json.has("retcode") && json.optInt("retcode") == 0) {
                            if (json.has("data")) {
                                JSONObject dataObject = json.optJSONObject("data");
                                if (dataObject != null) {
                                    if (dataObject.has("list")) {
                                        JSONArray dataArray = dataObject.optJSONArray("list");
                                        setFavoriteDataArray(dataArray);
                                        // Clears the filter cache so that filter entries built
                                        // from the old list are not reused.
                                        mWatchListFilter = null;
                                    }
                                }

                            }
                        }
                    }
                    if (callback != null) {
                        callback.onResult(json);
                    }
                }
            }
        });

    }

    /**
     * Sets the internal favourites array -> {@link #mAllFavorites}.
     *
     * @param data - the parsed data array.
     */
    public void setFavoriteDataArray(JSONArray data) {
        // Keeps the given array itself, and replaces the map and channel list even when data is
        // null, which leaves them empty.
        mAllFavorites = data;
        mAllFavoritesMap = new JSONObject();
        mChannelFavorites = new JSONArray();

        if (mAllFavorites != null) {
            for (int i = 0; i < mAllFavorites.length(); i++) {
                JSONObject favorite = mAllFavorites.optJSONObject(i);
                // Two favourites with the same contentId both stay in mAllFavorites, but the later
                // one overwrites the earlier in mAllFavoritesMap.
                String contentId = favorite.optString("contentId");
                JSONHelper.put(mAllFavoritesMap, favorite.optString("contentId"), favorite);

                if (favorite.has("contentType")) {
                    // A CHANNEL favourite whose channel getGlobalChannelById cannot find stays in
                    // the map but is left out of mChannelFavorites.
                    if (favorite.optString("contentType").equals("CHANNEL")) {
                        JSONObject channel = BackendProxy.getInstance().mChannelsManager
                                .getGlobalChannelById(contentId);
                        if (channel != null) {
                            JSONHelper.put(mChannelFavorites, favorite);
                        }
                    }
                }

            }
        }

    }

    /**
     * Indicates whenever the given content in media details is in favorites.
     *
     * @param data - the media details.
     * @return true if it is, false otherwise.
     */
    public boolean isFavorite(JSONObject data) {
        // Returns false before any lookup when favourites are not loaded or the map is empty, so
        // nothing counts as a favourite yet.
        if (mAllFavoritesMap == null || mAllFavoritesMap.length() <= 0 || data == null) {
            return false;
        }

        ContentModel contentModel = new ContentModel();
        contentModel.data = data;
        // The content id from ContentModel is tried first, and getId serves as the key only when
        // that id is null or empty.
        String contentId = contentModel.getContentId();

        if (Tools.isNullOrEmpty(contentId)) {
            contentId = contentModel.getId();
        }

        return mAllFavoritesMap.has(contentId);
    }

    /**
     * Queries the favorite catalogs.
     *
     * @param callback - the callback.
     */
    public void getFavoriteCatalogs(OnJsonResult callback) {
        JSONObject params = new JSONObject();
        // Sent with the request; getWatchlistFilter then reads a "favorites" array from each
        // catalog in the returned list.
        JSONHelper.put(params, "includeFavorites", "1");
        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/catalogs"), params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String text) {

                // Unlike queryFavorites, no state changes here; a null text means the callback is
                // not called.
                if (text != null) {
                    JSONObject json = JSONHelper.parse(text);

                    if (callback != null) {
                        callback.onResult(json);
                    }
                }
            }
        });
    }

    /**
     * Poll watchlist dictionary
     *
     * @return JSONArray containing the favourites stored in watch-list catalog
     */
    public JSONArray getWatchList() {
        // Returns null when no catalogs are stored, but an empty array when the watchlist catalog
        // is missing or lacks an id; callers see different values for these cases.
        if (mAllCatalogsMap == null) {
            return null;
        }
        JSONObject watchlist = mAllCatalogsMap.optJSONObject(CAT_WATCHLIST);

        if (watchlist != null && watchlist.has("id")) {
            // Fresh arrays on each call keep repeated calls from appending the same favourites
            // twice.
            mWatchListFavorites = new JSONArray();
            mAudioListFavorites = new JSONArray();

            getListWithType(watchlist.optString("id"));


            for (int i = 0; mAllFavorites != null && i < mAllFavorites.length(); i++) {

                JSONObject favorite = mAllFavorites.optJSONObject(i);

                String contentId = favorite.optString("contentId");
                // Puts every favourite into mAllFavoritesMap again under its contentId, in the
                // same way as setFavoriteDataArray.
                JSONHelper.put(mAllFavoritesMap, contentId, favorite);

                // Audiobooks go to the audio list, whatever their catalog.
                if (favorite.has("contentType") && favorite.has("catalogId")
                        && favorite.optString("catalogId").equals(watchlist.optString("id"))
                        && !favorite.optString("contentType").equals("AUDIOBOOK")) {
                    // Example: a "MOVIE" favourite whose catalogId equals the watchlist id goes
                    // here, the same favourite in another catalog goes nowhere, and an entry
                    // without contentType lands in neither list.
                    JSONHelper.put(mWatchListFavorites, favorite);
                } else if (favorite.has("contentType") && favorite.optString("contentType").equals("AUDIOBOOK")) {
                    JSONHelper.put(mAudioListFavorites, favorite);
                }

            }

            return mWatchListFavorites;

        }
        return new JSONArray();
    }
    /**
     * Builds the lists on first use through getWatchList; when that returns before creating them,
     * an empty array comes back and the next call tries again.
     */
    public JSONArray getAudioList() {

        if (mAudioListFavorites == null) {
            getWatchList();
        }
        if(mAudioListFavorites != null){
            return mAudioListFavorites;
        }
        return new JSONArray();
    }

    public JSONArray getAllFavorites() {
        if (mAllFavorites == null) {
            return null;
        }
        return mAllFavorites;
    }

    /**
     * Get the filters from a watchlist Catalog
     *
     * @return JSONArray containing the filters of watchlist Catalog
     */
    public JSONArray getWatchListFilter() {
        // Built once and cached until the next successful queryFavorites, so changing
        // mLastSelectedWatchListFilter alone does not refresh the isSelected flags of cached
        // entries.
        if (mWatchListFilter == null) {
            mWatchListFilter = new JSONArray();
            JSONArray favorites = getAllFavorites();

            JSONObject allDict = new JSONObject();
            // The All entry, with categoryId "-1", always comes first; its localized names are
            // attached only when JSONHelper returns an array.
            JSONArray localizationArray = JSONHelper.makeLocalizationArray("All", "الكل");
            JSONHelper.put(allDict, "categoryId", "-1");
            JSONHelper.put(allDict, "id", "All");
            JSONHelper.put(allDict, "categoryName", D.localize("all"));
            if (localizationArray != null) {
                JSONHelper.put(allDict, "localization", localizationArray);
            }

            if (mLastSelectedWatchListFilter.equalsIgnoreCase("all")) {
                JSONHelper.put(allDict, "isSelected", true);
            } else {
                JSONHelper.put(allDict, "isSelected", false);
            }
            mWatchListFilter.put(allDict);

            // Scans mAllFavorites, not the watch list, turning each category of a favourite's
            // contentFavorite into one candidate entry.
            if (favorites != null && favorites.length() != 0) {
                for (int i = 0; i < favorites.length(); i++) {

                    JSONObject item = favorites.optJSONObject(i);

                    if (item.has("contentFavorite")) {
                        JSONObject contentObj = item.optJSONObject("contentFavorite");
                        if (contentObj != null) {
                            if (contentObj.has("categories")) {
                                JSONArray categories = contentObj.optJSONArray("categories");
                                if (categories != null && categories.length() > 0) {

                                    for (int j = 0; j < categories.length(); j++) {
                                        JSONObject categoryObj = categories.optJSONObject(j);
                                        if (categoryObj != null) {
                                            JSONObject obj = new JSONObject();

                                            JSONHelper.put(obj, "categoryId", categoryObj.optString("categoryId"));
                                            JSONHelper.put(obj, "id", categoryObj.optString("categoryId"));
                                            JSONHelper.put(obj, "categoryName", categoryObj.optString("categoryName"));

                                            JSONHelper.put(obj, "localization", categoryObj.optJSONArray("localization"));

                                            if (mLastSelectedWatchListFilter.equalsIgnoreCase(categoryObj.optString("categoryName"))) {
                                                JSONHelper.put(obj, "isSelected", true);
                                            } else {
                                                JSONHelper.put(obj, "isSelected", false);
                                            }
                                            ContentModel model = new ContentModel();
                                            model.data = contentObj;
                                            // A program adds every one of its categories, while a
                                            // VOD adds only those that isAcceptable accepts.
                                            // Example: a VOD listed under "Drama" and "Movies"
                                            // adds only Movies, and content that is neither adds
                                            // nothing.
                                            if (model.isProgram() || (model.isVOD() && isAcceptable(categoryObj.optString("categoryName")))) {
                                                mWatchListFilter.put(obj);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                // Two favourites that share category "12" would otherwise yield two entries with
                // the same categoryId; deduplication leaves one.
                mWatchListFilter = JSONHelper.removeDuplicates(mWatchListFilter, "categoryId");
            } else {
                // The stored filter keeps the "All" entry; this call returns an empty array.
                return new JSONArray();
            }

        }

        return mWatchListFilter;
    }

    /**
     * Returns the watch-list favorites belonging to the given catalog.
     *
     * @param type - the catalog id.
     * @return JSONArray, or null if no favorites are loaded.
     */
    public JSONArray getListWithType(String type) {
        // Reads mWatchListFavorites, so getWatchList must have created it first; catalogId is
        // compared with exact string equality.
        if (mAllFavorites == null) {
            return null;
        }
        JSONArray retArray = new JSONArray();
        for (int i = 0; i < mWatchListFavorites.length(); i++) {
            JSONObject item = mWatchListFavorites.optJSONObject(i);
            if (item != null) {
                if (item.optString("catalogId").equals(type)) {
                    retArray.put(item);
                }
            }
        }
        return retArray;
    }

    /**
     * Return the id of Catalog
     *
     * @param key CATALOG_NAME
     * @return String
     */
    public String getCatalogId(String key) {
        // Returns "" both when no catalogs are stored and when the key is absent, so callers
        // cannot tell these cases apart.
        if (mAllCatalogsMap == null) {
            return "";
        }
        JSONObject catalog = mAllCatalogsMap.optJSONObject(key);
        if (catalog != null) {
            return catalog.optString("id");
        }
        return "";
    }

    /**
     * Loads the catalogs referenced by the watchlist favorites.
     *
     * @return always null; the catalogs are delivered through the callback
     */
    public JSONArray getWatchlistFilter(OnArrayResult arrayResult) {

        // Filled inside the callback, which runs after getFavoriteCatalogs returns its response.
        JSONArray data = new JSONArray();
        getFavoriteCatalogs(obj -> {

            // A response that is not OK, or lacks data or list, falls through and delivers the
            // empty data array; only a null list or null favorites array delivers null.
            if (Tools.isResponseOk(obj)) {
                if (obj.has("data")) {
                    JSONObject dataObj = obj.optJSONObject("data");
                    if (dataObj != null) {
                        if (dataObj.has("list")) {
                            JSONArray array = dataObj.optJSONArray("list");
                            if (array == null) {
                                if (arrayResult != null) {
                                    arrayResult.onResult(null);
                                }
                                return;
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject itm = array.optJSONObject(i);
                                if (itm.has("name")) {
                                    // Only the catalog named "watchlist" is read. Each of its
                                    // favorites ids is looked up in mAllCatalogsMap, and ids
                                    // absent from the map are dropped.
                                    if (itm.optString("name").equals("watchlist")) {
                                        if (itm.has("favorites")) {
                                            JSONArray favoriteArray = itm.optJSONArray("favorites");
                                            if (favoriteArray == null) {
                                                if (arrayResult != null) {
                                                    arrayResult.onResult(null);
                                                }
                                                return;
                                            }
                                            for (int j = 0; j < favoriteArray.length(); j++) {
                                                JSONObject favObj = favoriteArray.optJSONObject(j);
                                                if (favObj.has("id")) {
                                                    JSONObject catalogObj = mAllCatalogsMap.optJSONObject(favObj.optString("id"));
                                                    if (catalogObj != null) {
                                                        JSONHelper.put(data, catalogObj);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (arrayResult != null) {
                arrayResult.onResult(data);
            }

        });

        return null;
    }

    /**
     * name must not be null, since equalsIgnoreCase is called on it; getWatchListFilter passes
     * optString results, which are never null.
     */
    public boolean isAcceptable(String name) {
        return (name.equalsIgnoreCase(SERIES) ||
                name.equalsIgnoreCase(ALL) ||
                name.equalsIgnoreCase(MOVIES) ||
                name.equalsIgnoreCase(SHOWS));
    }

}
