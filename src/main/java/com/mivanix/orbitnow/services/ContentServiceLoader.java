/*
 * Batches requests for content details by ID, caches each result and hands it to the UI components
 * that asked. loadContentWith answers from the cache straight away; otherwise it adds the ID to
 * contentIdList, and the first ID of a batch schedules execute. execute sends the whole batch as
 * one loadContentDetailsList request. While that request is in flight, new requests wait in
 * pendingList. The response callback stores results in the cache, calls onData on the registered
 * responders, clears loader and replays the pending requests. All shared state is guarded by the
 * instance lock, which the synchronized methods and the callback take.
 */
package com.mivanix.orbitnow.services;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.lanbevio.core.components.UIComponent;
import com.ixnenex.network.URLLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentServiceLoader {

    /**
     * Set by execute and cleared in its callback; while it is set, new requests are parked in
     * pendingList.
     */
    URLLoader loader;
    /**
     * Maps a content ID to its details object; entries are only ever added.
     */
    JSONObject cache = new JSONObject();
    /**
     * Maps a content ID to the array of responders waiting for it. An entry also marks that ID as
     * already requested.
     */
    JSONObject responderMap = new JSONObject();
    /**
     * Holds objects with contentId and responder keys, replayed in order once the current response
     * is handled.
     */
    JSONArray pendingList = new JSONArray();
    JSONArray contentIdList = new JSONArray();

    public synchronized boolean loadContentWith(String contentId, UIComponent responder) {
        // contentId must be non-null. An empty ID returns false and sends no request.
        if(contentId.isEmpty()) {
            return false;
        }

        // Cached content is handed over at once, on the caller's thread.
        if(this.cache.has(contentId)) {
            if(responder != null) {
                responder.onData(this.cache.optJSONObject(contentId));
            }
            return false;
        }

        // This is the only branch that returns true, which tells the drain loop in execute's
        // callback to stop.
        if(this.loader != null) {
            JSONObject pendingObject = new JSONObject();
            JSONHelper.put(pendingObject, "contentId", contentId);
            JSONHelper.put(pendingObject, "responder", responder);
            this.pendingList.put(pendingObject);
            return true;
        }
        else if(this.responderMap.has(contentId)) {
            // do nothing..
        }
        else {
            // For example: A arrives at 0 ms and schedules execute; B arrives at 40 ms and only
            // joins the list; at about 100 ms execute sends [A, B].
            this.contentIdList.put(contentId);
            JSONHelper.put(this.responderMap, contentId, new JSONArray());
            // IDs gathered in contentIdList are sent together by execute after 100 ms, on a separate
            // thread; the first ID of a batch schedules it.
            if(this.contentIdList.length() == 1) {
                setTimeout(this::execute, 100);
            }
        }

        // A null responder only asks for the content to be cached.
        if(responder != null) {
            // Also reached when the ID already has an entry, so a second caller for an ID in the
            // current batch joins the same responder array.
            this.responderMap.optJSONArray(contentId).put(responder);
        }
        return false;
    }

    /**
     * Drops only the first matching responder; the cache entry and any request in flight are left
     * alone.
     */
    public synchronized void remove(String contentId, UIComponent responder) {
        JSONArray responders = this.responderMap.optJSONArray(contentId);
        if(responders != null) {
            int index = -1;
            for(int i = 0; i < responders.length(); i++) {
                if(responders.opt(i).equals(responder)) {
                    index = i;
                    break;
                }
            }
            if(index > -1) {
                responders.remove(index);
            }
        }
    }

    /**
     * Sends every ID gathered so far under the "id" key, then starts a fresh list so that IDs
     * arriving later form the next batch.
     */
    public synchronized void execute() {
        JSONObject object = new JSONObject();
        JSONHelper.put(object, "id", this.contentIdList);
        this.contentIdList = new JSONArray();

        this.loader = BackendProxy
                .getInstance().mContentManager.loadContentDetailsList(
                        object, response -> {
                            // The responses come on a network thread while cells ask on the main thread.
                            synchronized(this) {
                                // A null response, or one without data, delivers nothing, but the
                                // loader is still cleared and the pending list drained below.
                                if(response != null && response.has("data")) {
                                    JSONObject jsnObj;
                                    JSONArray contentList = response.optJSONObject(
                                            "data").optJSONArray("list");
                                    for(int i = 0; i < contentList.length(); i++) {
                                        jsnObj = contentList.optJSONObject(i);
                                        if(!jsnObj.has("contentId")) {
                                            // An item without contentId is keyed by its "id" field
                                            // in both the cache and the responder lookup.
                                            JSONHelper.put(jsnObj, "contentId", jsnObj.optString("id"));
                                        }

                                        JSONArray responders = this.responderMap.optJSONArray(jsnObj
                                                .optString("contentId"));

                                        // The lock is reentrant, so a responder that calls
                                        // loadContentWith from onData gets this cached copy at
                                        // once.
                                        JSONHelper.put(this.cache, jsnObj.optString("contentId"), jsnObj);
                                        if(responders != null) {
                                            for(int j = 0; j < responders.length(); j++) {
                                                ((UIComponent)responders.opt(j)).onData(jsnObj);
                                            }
                                        }
                                    }
                                }

                                // remove the loader and load next item from pending list
                                this.loader = null;
                                // The loader is cleared first, otherwise loadContentWith would just
                                // re-queue every pending item. The loop stops once an item is queued
                                // again.
                                // Each item is taken off the list as it is handed on, so no later
                                // response hands it on again.
                                while(pendingList.length() > 0) {
                                    // loader is null during this drain, so each replayed ID is
                                    // answered from the cache, joins an existing responder entry
                                    // or starts a new batch.
                                    JSONObject pendingObject = (JSONObject)this.pendingList.remove(0);
                                    if(!pendingObject.has("contentId")) {
                                        JSONHelper.put(pendingObject, "contentId", pendingObject.optString("id"));
                                    }
                                    if(loadContentWith(pendingObject.optString("contentId"), (UIComponent)pendingObject.opt("responder"))) {
                                        break;
                                    }
                                }
                            }
                        });
    }

    /**
     * Runs the task on a new thread after delay milliseconds. Any exception, interruption
     * included, is printed to standard error and the task is not retried. execute therefore runs
     * off the caller's thread and takes the lock itself.
     */
    public static void setTimeout(Runnable runnable, int delay) {
        new Thread(() -> {
            try {
                Thread.sleep(delay);
                runnable.run();
            }
            catch (Exception e){
                System.err.println(e);
            }
        }).start();
    }
}
