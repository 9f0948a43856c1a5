/*
 * Keeps bookmarks in memory as a JSON map keyed by id plus a list; getBookmark returns null for
 * unknown ids or entries that are not objects.
 */
package com.mivanix.orbitnow.backend.managers;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkManager {

    public JSONObject bookmarkMap;
    public JSONArray bookmarkList;

    public BookmarkManager(){

        bookmarkMap = new JSONObject();
        bookmarkList = new JSONArray();

    }

    public JSONObject getBookmark(String id){
        if(bookmarkMap.has(id)){
            return bookmarkMap.optJSONObject(id);
        }
        return  null;
    }
}
