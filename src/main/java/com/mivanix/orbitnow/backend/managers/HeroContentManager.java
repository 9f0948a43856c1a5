/*
 * Loads the home screen's hero content in three stages. First a "/content" request for category
 * "hero_content" at the current date. Then, for VOD-type ids, a details request whose results are
 * attached to the items as vodListDetails. Last, a current-program lookup for TV channels, stored
 * on the global channel objects. The lists are static fields shared by all instances, so each load
 * replaces them and clear on any instance wipes them. The callback receives mHomeContents after
 * the last stage, or null when the first response lacks a non-empty data.list.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.helpers.DateHelper;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnArrayResult;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.model.Model;
import com.ixnenex.network.LoaderCenter;
import com.ixnenex.network.URLLoader;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeroContentManager {

    /**
     * Static and shared: replaced with a new array whenever a hero-content response arrives, and
     * read by every callback of that load.
     */
    public static JSONArray mHomeContents;
    public static JSONArray mFinalResult;


    /**
     * Holds the in-flight request and is set to null as soon as its response arrives.
     */
    private static URLLoader mCurrentLoader;
    public JSONArray mDataArray;

    public static void loadHomeContent(OnArrayResult callback) {

        JSONObject params = new JSONObject();
        JSONHelper.put(params, "categoryId", "hero_content");
        JSONHelper.put(params, "includeExtendedInfo", "1");

        Date now = new Date();
        String date = DateHelper.getSharedFormat().format(now, true);

        JSONHelper.put(params, "date", date);

        mCurrentLoader = LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/content"), params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String text) {
                // The containers are reset before parsing, so a failed response leaves empty
                // arrays rather than the previous load's items.
                mCurrentLoader = null;
                mHomeContents = new JSONArray();
                mFinalResult = new JSONArray();
                JSONObject json = JSONHelper.parse(text);

                if (json != null) {
                    if (json.has("retcode") && (json.optInt("retcode") == 0)) {
                        if(json.has("data")){
                            JSONObject data = json.optJSONObject("data");
                            if(data != null){
                                if(data.has("list")){
                                    JSONArray jsonArray = data.optJSONArray("list");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        JSONArray vods = new JSONArray();
                                        JSONArray channels = new JSONArray();

                                        // Maps each contentId to its item object, so details from
                                        // the second request can be written into the same objects
                                        // held in mHomeContents.
                                        JSONObject finalDict = new JSONObject();

                                        int len = jsonArray.length();
                                        for (int i = 0; i < len; i++) {
                                            JSONObject item = jsonArray.optJSONObject(i);

                                            ContentModel contentModel = new ContentModel();
                                            contentModel.data = item;

                                            JSONObject extendedContentType = contentModel.getExtendedContentType();
                                            // Music items are dropped entirely unless music is
                                            // enabled. An item without contentType is still added
                                            // to mHomeContents, but it is neither indexed nor sent
                                            // for details.
                                            if(Model.getInstance().isMusicEnabled() || !extendedContentType.optString("contentType").equalsIgnoreCase("music")){
                                                if (extendedContentType.has("contentType")) {
                                                    String contentId = extendedContentType.optString("contentId");

                                                    JSONHelper.put(finalDict, contentId, item);

                                                    // A tv_channel item that the channels manager
                                                    // resolves gets the channel as channelListDetails
                                                    // and is queued for program loading; an unresolved
                                                    // one stays without details.
                                                    if (extendedContentType.optString("contentType").equals("tv_channel")) {
                                                        JSONObject channel = BackendProxy.getInstance().mChannelsManager
                                                                .getGlobalChannelById(contentId);
                                                        if (channel != null) {
                                                            JSONHelper.put(item, "channelListDetails", channel);
                                                            channels.put(contentId);
                                                        }
                                                    }
                                                    // svod, tvod, vod and enabled music match ignoring
                                                    // case, while tv_channel above needs an exact match;
                                                    // items with an empty contentId are not requested.
                                                    if (extendedContentType.optString("contentType").equalsIgnoreCase("svod")
                                                            || extendedContentType.optString("contentType").equalsIgnoreCase("tvod")
                                                            || extendedContentType.optString("contentType").equalsIgnoreCase("vod")
                                                            || (extendedContentType.optString("contentType").equalsIgnoreCase("music") && Model.getInstance().isMusicEnabled())) {
                                                        if (!Tools.isNullOrEmpty(contentId)) {
                                                            vods.put(contentId);
                                                        }
                                                    }
                                                }

                                                mHomeContents.put(item);
                                            }
                                        }

                                        // All collected VOD ids go in one details request, sent
                                        // with contentType "VOD".
                                        JSONObject loadObj = new JSONObject();
                                        JSONHelper.put(loadObj, "id", vods);
                                        JSONHelper.put(loadObj, "contentType", "VOD");

                                        if (vods.length() > 0) {

                                            // VOD details load first and channel programs second,
                                            // so the callback fires only after both stages have
                                            // finished.
                                            BackendProxy.getInstance().mContentManager.loadContentDetailsList(loadObj, content -> {

                                                if (content != null) {
                                                    if (content.has("retcode") && content.optInt("retcode") == 0) {
                                                        if(content.has("data")){
                                                            JSONObject dataObject = content.optJSONObject("data");
                                                            if(dataObject != null) {
                                                                if(dataObject.has("list")){
                                                                    JSONArray dataArray = dataObject.optJSONArray("list");
                                                                    if (dataArray != null) {
                                                                        for (int j = 0; j < dataArray.length(); j++) {
                                                                            JSONObject vodObj = dataArray.optJSONObject(j);
                                                                            // Each returned detail is matched back to its item
                                                                            // through finalDict by the detail's "id".
                                                                            JSONObject editObj = finalDict.optJSONObject(vodObj.optString("id"));
                                                                            JSONHelper.put(editObj, "vodListDetails", vodObj);
                                                                        }
                                                                    }
                                                                    // Kids content is removed only on this
                                                                    // successful-details path; when there are no VOD ids
                                                                    // or the details request fails, kids items stay in
                                                                    // the list.
                                                                    if (!Model.getInstance().mIsKidsModeEnabled) {
                                                                        ContentModel contentModel = new ContentModel();
                                                                        // Walks backwards so that removing index j does not
                                                                        // shift the entries still to be visited.
                                                                        for (int j = mHomeContents.length(); j >= 0; j--) {
                                                                            JSONObject obj = mHomeContents.optJSONObject(j);
                                                                            if (obj != null) {
                                                                                contentModel.data = obj;
                                                                                if (contentModel.isKidsContent()) {
                                                                                    mHomeContents.remove(j);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // The callback gets mHomeContents whatever the
                                                // outcome of the details request was.
                                                if (channels.length() != 0) {
                                                    loadChannelPrograms(channels, listArray -> {
                                                        if (callback != null) {
                                                            callback.onResult(mHomeContents);
                                                        }
                                                    });
                                                } else {
                                                    if (callback != null) {
                                                        callback.onResult(mHomeContents);
                                                    }
                                                }
                                            });
                                        } else if (channels.length() != 0) {
                                            loadChannelPrograms(channels, listArray -> {
                                                if (callback != null) {
                                                    callback.onResult(mHomeContents);
                                                }
                                            });

                                        } else {
                                            if (callback != null) {
                                                callback.onResult(mHomeContents);
                                            }
                                        }

                                    } else {
                                        // An empty or missing list ends the load with null instead
                                        // of an empty array.
                                        if (callback != null) {
                                            callback.onResult(null);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(null);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }

                        } else {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }

            }
        });
    }

    /**
     * Asks the program guide for the current program of each channel id, and stores each result on
     * its global channel as currentProgram. The block always receives null, whatever the outcome.
     */
    public static void loadChannelPrograms(JSONArray aChannels, OnJsonResult block) {

        if (aChannels == null || aChannels.length() == 0) {
            if (block != null) {
                block.onResult(null);
            }
            return;
        }

        BackendProxy.getInstance().mProgramGuideManager.loadCurrentProgram(aChannels, 1, 0, 0L, new OnJsonResult() {
            @Override
            public void onResult(JSONObject json) {
                if (Tools.isResponseOk(json)) {
                    if (block != null) {
                        block.onResult(null);
                    }
                    return;
                }

                if (json != null) {
                    // Each top-level key is taken as a channel id; the dates of its current, prev
                    // and next programs are adjusted by Model before the object is stored.
                    JSONArray keys = json.names();

                    if (keys != null) {
                        int count = keys.length();
                        for (int i = 0; i < count; i++) {
                            String channelId = keys.optString(i);

                            JSONObject obj = JSONHelper.getJSONObject(json, channelId);
                            if (obj != null) {
                                Model.fixProgramDates(obj.optJSONObject("current"));
                                Model.fixProgramsDates(obj.optJSONArray("prev"));
                                Model.fixProgramsDates(obj.optJSONArray("next"));
                                JSONObject channel = BackendProxy.getInstance().mChannelsManager
                                        .getGlobalChannelById(channelId);
                                if (channel != null) {
                                    JSONHelper.put(channel, "currentProgram", obj);

                                }
                            }
                        }
                    }
                }
                if (block != null) {
                    block.onResult(null);
                }
            }
        });
    }

    /**
     * mHomeContents and mFinalResult are static, so clearing from one instance also clears what
     * every other instance and loadHomeContent see.
     */
    public void clear() {
        mHomeContents = null;
        mFinalResult = null;
        mDataArray = null;
    }

}
