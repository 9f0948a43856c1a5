/*
 * Builds the home-screen row of bookmarks to resume from the bookmark list held by the backend
 * bookmark manager. It keeps at most one bookmark per series and drops audiobook and chapter
 * bookmarks that have no series. `init` sets the cell sizes and renderer, `hasContent` checks that
 * the shared bookmark list is non-empty, and `loadContent` filters that list synchronously before
 * calling `reportOnLoad`.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.model.ContentType;
import com.mivanix.orbitnow.services.UniverseListService;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeViewingService extends UniverseListService {
    @Override
    protected void init(){
        super.init();
        focusedCellWidth = Tools.dpToPx(264);
        cellWidth = Tools.dpToPx(205);
        innerCellHeight = Tools.dpToPx(139);
        innerCellWidth = Tools.dpToPx(205);
        cellRendererClass = "WatchListCell";
    }


    @Override
    public Boolean hasContent(){
        return BackendProxy.getInstance().mBookmarkManager.bookmarkList != null && BackendProxy.getInstance().mBookmarkManager.bookmarkList.length() > 0;
    }

    @Override
    public void loadContent(){
        dataArray = filterEpisodes();
        reportOnLoad();
    }


    /**
     * Walks the bookmarks in order and returns a new array. Bookmarks with a series are
     * deduplicated by series id. Bookmarks without a series are appended one by one with no
     * deduplication.
     */
    public JSONArray filterEpisodes() {

        // Maps each series id to the bookmark currently kept for it. That bookmark's
        // `bookmarkIndex` records its slot in `list`, so a newer bookmark can overwrite it in
        // place.
        JSONObject ids = new JSONObject();
        JSONArray list = new JSONArray();

        for (int i = 0; i < BackendProxy.getInstance().mBookmarkManager.bookmarkList.length(); i++) {

            JSONObject bookmark = BackendProxy.getInstance().mBookmarkManager.bookmarkList.optJSONObject(i);
            JSONObject series = bookmark.optJSONObject("series");
            long exitPoint = bookmark.optLong("exitPoint");
            long position = bookmark.optLong("position");

            // Skips a bookmark whose position has passed its exit point; an exit point of 0 means
            // none is set. For example, with exitPoint 1200, position 600 is kept and position
            // 1300 is dropped.
            if (exitPoint == 0 || position <= exitPoint) {
                if (series != null) {
                    String seriesId = series.optString("id");
                    JSONObject keptBookmark = ids.optJSONObject(seriesId);

                    if (!ids.has(seriesId)) {
                        // The first bookmark of a series takes the next free slot: with three
                        // entries already in `list`, it gets `bookmarkIndex` 3.
                        JSONHelper.put(bookmark, "bookmarkIndex", list.length());
                        JSONHelper.put(ids, seriesId, bookmark);
                        list.put(bookmark);
                    } else {
                        // A later bookmark of the same series replaces the kept one only if its
                        // `updatedAt` is strictly later; equal or older timestamps leave it alone.
                        // The replacement reuses the old slot, so the row order follows the first
                        // appearance of each series.
                        if (keptBookmark != null && Tools.parseDate(keptBookmark.optString("updatedAt")).getTime() < Tools.parseDate(bookmark.optString("updatedAt")).getTime()) {
                            JSONHelper.put(bookmark, "bookmarkIndex", keptBookmark.optInt("bookmarkIndex"));
                            JSONHelper.put(list, keptBookmark.optInt("bookmarkIndex"), bookmark);
                            JSONHelper.put(ids, seriesId, bookmark);
                        }
                    }
                } else if (!bookmark.optString("contentType").equalsIgnoreCase(ContentType.AUDIOBOOK) && !bookmark.optString("contentType").equalsIgnoreCase(ContentType.CHAPTER)) {
                    // The audiobook and chapter checks ignore case and apply only to bookmarks
                    // without a series object.
                    list.put(bookmark);
                }
            }
        }
        return list;
    }
}
