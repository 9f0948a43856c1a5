/*
 * Mirrors the backend's searchable content into a local SQLite table through
 * SearchableSqlightClient, fetching /search/content page by page. The first call compares the
 * stored content version with the server's. When the server is newer, it clears the table and
 * keeps requesting pages of 50, offset by the running loaded count, until the total is reached,
 * then stores the new version. The counters live in fields shared by these recursive calls, and
 * the callback fires once, with the last response.
 */
package com.mivanix.orbitnow;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.sqlight.SearchableSqlightClient;
import com.mivanix.orbitnow.utils.Logger;
import com.ixnenex.network.LoaderCenter;
import com.ixnenex.network.URLLoader;

import org.json.JSONObject;

public class SearchableContentManager {

    int mTotal = 0;
    int mOffset = 0;
    int mCount = 0;
    int mLoadedDataCount = 0;

    public void startSearchableDataLoading(int count, int offset, boolean recursive, OnJsonResult onJsonResult) {
        JSONObject params = new JSONObject();
        JSONHelper.put(params, "count", count);
        JSONHelper.put(params, "offset", offset);

        LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/search/content"), params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String jsonString) {
                // A failed request reports null to the callback and leaves the counters unchanged.
                if (jsonString == null) {

                    if (onJsonResult != null) {
                        onJsonResult.onResult(null);
                    }
                    return;
                }

                JSONObject jsonObject = JSONHelper.parse(jsonString);
                if (jsonObject != null && (Tools.isResponseOk(jsonObject))) {

                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        int lastSearchableContentVersion = LocalStorage.getInt("LAST_SEARCHABLE_CONTENT_VERSION");
                        int dataBaseVersion = data.optInt("version");
                        mTotal = data.optInt("total");
                        mCount = data.optInt("count");
                        mOffset = data.optInt("offset");
                        Logger.e("searchContent", "last version = " + lastSearchableContentVersion + "\n data base version = " + dataBaseVersion);
                        // Only the first call checks versions: stored 5 and server 5 returns at
                        // once without touching the table, while stored 4 and server 5 falls
                        // through to a full reload.
                        if (lastSearchableContentVersion >= dataBaseVersion && !recursive) {
                            LocalStorage.setInt("LAST_SEARCHABLE_CONTENT_VERSION", dataBaseVersion);
                            if (onJsonResult != null) {
                                onJsonResult.onResult(jsonObject);
                            }
                            return;
                        } else {
                            if (!recursive) {
                                SearchableSqlightClient.getInstance(null).deleteAllRows();
                                mLoadedDataCount = 0;
                            }
                            Logger.e("searchContent", "insertSearchableContent start .... ");
                            SearchableSqlightClient.getInstance(null).insertSearchableContent(data.optJSONArray("list"));
                            // With total 120 and pages returning 50, 50 and 20 items, the
                            // follow-up requests use offsets 50 and 100, and loading stops at 120.
                            mLoadedDataCount += mCount;

                            if (mLoadedDataCount < mTotal) {
                                startSearchableDataLoading(50, mLoadedDataCount, true, onJsonResult);
                                return;
                            }
                            // Saved only after the last page, so an interrupted load keeps the old
                            // version and the next first call reloads everything.
                            LocalStorage.setInt("LAST_SEARCHABLE_CONTENT_VERSION", dataBaseVersion);
                        }
                    }
                }

                mTotal = 0;
                mOffset = 0;
                mCount = 0;
                if (onJsonResult != null) {
                    onJsonResult.onResult(jsonObject);
                }
            }
        });

    }
}
