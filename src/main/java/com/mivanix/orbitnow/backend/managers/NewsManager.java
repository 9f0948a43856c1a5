/*
 * Holds a news list supplied by callers and filters it at read time, keeping only the entries
 * whose end time has not passed yet.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.Tools;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsManager {
    private JSONArray currentNews = new JSONArray();

    /**
     * Builds a new array of items whose endTime parses to a time strictly after now; an endTime
     * equal to now, or one that fails to parse, is dropped.
     */
    public JSONArray getCurrentNews() {
        // check endTime duration for news
        JSONArray arr = new JSONArray();
        if(currentNews == null || currentNews.length() == 0){
            return arr;
        }

        Date now = new Date();

        for(int i = 0; i < currentNews.length(); i++){
            JSONObject obj = currentNews.optJSONObject(i);

            if(Tools.parseDate(obj.optString("endTime")) == null){
                continue;
            }
            Date expiryDate = Tools.parseDate(obj.optString("endTime"));
            if(expiryDate.getTime() > now.getTime()){
                arr.put(obj);
            }
        }

        return arr;
    }

    /**
     * Stores the array as given; a null value makes getCurrentNews return an empty array.
     */
    public void setCurrentNews(JSONArray news){
        currentNews = news;
    }

}
