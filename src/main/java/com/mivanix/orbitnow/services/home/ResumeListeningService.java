/*
 * Builds a "resume listening" row from the bookmark manager, keeping one bookmark per audiobook:
 * the one with the latest updatedAt. Each book keeps the row position of its first bookmark.
 * Loading is local and ignores the expiry.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.services.UniverseListService;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeListeningService extends UniverseListService {

    @Override
    protected void init() {
        super.init();

        focusedCellWidth = Tools.dpToPx(105);
        innerCellHeight = Tools.dpToPx(105);
        innerCellWidth = Tools.dpToPx(105);
        cellWidth = Tools.dpToPx(105);

        cellRendererClass = "AudioBooksViewCell";
    }

    @Override
    public Boolean hasContent() {
        // Checks bookmarkList first because filterAudios reads its length without a null check;
        // filterAudios runs twice, and each run rebuilds the array and rewrites bookmarkIndex.
        return BackendProxy.getInstance().mBookmarkManager.bookmarkList != null && filterAudios() != null && filterAudios().length() > 0;
    }

    @Override
    public void loadContent(){
        dataArray = filterAudios();
        reportOnLoad();
    }

    public JSONArray filterAudios() {
        /* returns only the last bookmarked chapter for each audio book */
        JSONObject tempLastChapterBookmarkedPerBook = new JSONObject();
        JSONArray tempFilter = new JSONArray();

        // Bookmarks lacking an audiobook object are skipped and never take a slot.
        for (int i = 0; i < BackendProxy.getInstance().mBookmarkManager.bookmarkList.length(); i++) {
            JSONObject currentChapterBookmarked = BackendProxy.getInstance().mBookmarkManager.bookmarkList.optJSONObject(i);

            JSONObject audiobook = currentChapterBookmarked.optJSONObject("audiobook");
            if (audiobook == null) {
                continue;
            }

            String audiobookId = audiobook.optString("id");
            JSONObject lastChapterBookmarked = tempLastChapterBookmarkedPerBook.optJSONObject(audiobookId);

            if (!tempLastChapterBookmarkedPerBook.has(audiobookId)) { //first chapter seen from this audio book
                // bookmarkIndex records the slot in tempFilter and is written onto the bookmark
                // object itself, so the manager's entries are changed.
                JSONHelper.put(currentChapterBookmarked, "bookmarkIndex", tempFilter.length());
                JSONHelper.put(tempLastChapterBookmarkedPerBook, audiobookId, currentChapterBookmarked);
                tempFilter.put(currentChapterBookmarked);

            } else if (lastChapterBookmarked != null &&
                    (Tools.parseDate(lastChapterBookmarked.optString("updatedAt")).getTime() < Tools.parseDate(currentChapterBookmarked.optString("updatedAt")).getTime())) { /* replace the kept chapter when the current one was updated later */

                // The newer bookmark takes the old one's slot. For example, X at t1, Y at t1, then
                // X at t3 first gives [X t1, Y t1] and then [X t3, Y t1].
                JSONHelper.put(currentChapterBookmarked, "bookmarkIndex", lastChapterBookmarked.optInt("bookmarkIndex"));
                JSONHelper.put(tempFilter, lastChapterBookmarked.optInt("bookmarkIndex"), currentChapterBookmarked);
                JSONHelper.put(tempLastChapterBookmarkedPerBook, audiobookId, currentChapterBookmarked);
            }
        }
        return tempFilter;
    }

}
