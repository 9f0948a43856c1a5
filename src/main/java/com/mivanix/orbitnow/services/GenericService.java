/*
 * Loads a category's content through the backend "/content" request, keyed by mCategoryId, into
 * dataArray and into a catalogue descriptor. When mCategoryId is null or empty, no request is
 * sent. When the response is not OK, or its list is missing or empty, loadGenericContent fills
 * dataArray with the current programs of up to 15 random channels. Listeners are reached only
 * through the delegate field: serviceWillStartLoading before a request, and
 * serviceDidFinishLoading after kidsFiltering once the data is in place.
 */
package com.mivanix.orbitnow.services;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.mivanix.orbitnow.model.Model;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericService extends AbstractService {
    /**
     * Passed as serviceId in the catalogue descriptor.
     */
    private static final String TAG = "GenericService";
    /** The ID of the Category associated with this entity */
    public String mCategoryId;
    /** The Name of the Category associated with this entity */
    public String mCategoryName;

    /**
     * Total reported in the response's data object; optInt gives 0 when it is absent.
     */
    public int total;

    public GenericService(String categoryId) {
        super();
        this.mCategoryId = categoryId;
    }

    /** Creates the service for the given category ID and name */
    public GenericService(String categoryId, String categoryName) {
        super();
        this.mCategoryId = categoryId;
        this.mCategoryName = categoryName;
    }

    /**
     * Leaves mCategoryId null, so loadContent sends no request until a subclass or caller sets it.
     */
    public GenericService() {
    }

    @Override
    public void loadContent() {
        // The base call may reset stale data; after a reset dataArray is null and the fetch below
        // runs.
        super.loadContent();

        // Non-empty data is served again without a request. kidsFiltering and the finish callback
        // run only when a delegate is set.
        if(dataArray != null && dataArray.length() > 0) {
            if(this.delegate != null) {
                kidsFiltering();
                this.delegate.serviceDidFinishLoading();
            }
            return;
        }

        if(this.delegate != null) {
            this.delegate.serviceWillStartLoading();
        }

        // An empty array replaces the old one, so a repeated call made while loading is not served
        // as cached and starts a new request. abort drops the previous loader before the new one
        // is stored.
        mLastReloadDate = new Date();
        dataArray = new JSONArray();

        abort();
        if(!Tools.isNullOrEmpty(mCategoryId)) {
            final JSONObject object = new JSONObject();
            JSONHelper.put(object, "categoryId", mCategoryId);
            mUrlLoader = BackendProxy.getInstance().mBackendManager
                    .loadRequest("/content", object, new OnJsonResult() {

                        @Override
                        public void onResult(JSONObject jsonObject) {
                            // Every failure branch below (response not OK, no data, no list, or an
                            // empty list) falls back to loadGenericContent.
                            if(Tools.isResponseOk(jsonObject)) {
                                if(jsonObject.has("data")) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    if(data != null && data.has("list")) {
                                        JSONArray dataArr = data.optJSONArray("list");
                                        // The label falls back to the category ID when no name was
                                        // given.
                                        prepareFullCatalogueData(mCategoryId,
                                                mCategoryName != null ? mCategoryName : mCategoryId,
                                                TAG, dataArr);
                                        // Uses the same above-15 threshold as showLimitedContent.
                                        mShowSeeMore = (dataArr != null && dataArr.length() > 15);
                                        dataArray = dataArr;
                                        total = data.optInt("total");
                                        if(dataArray != null && dataArray.length() > 0) {
                                            if(delegate != null) {
                                                kidsFiltering();
                                                delegate.serviceDidFinishLoading();
                                            }
                                        }
                                        else {
                                            loadGenericContent();
                                        }
                                    }
                                    else {
                                        loadGenericContent();
                                    }
                                }
                                else {
                                    loadGenericContent();
                                }
                            }
                            else {
                                loadGenericContent();
                            }
                        }
                    });
        }
    }

    /** Falls back to the current live programs of up to 15 random channels */
    protected void loadGenericContent() {
        // Takes up to 15 randomly chosen channel objects from the channel manager's list.
        JSONArray list = shuffle(BackendProxy.getInstance().mChannelsManager.getChannelsList(), 15);
        if(list == null) {
            if(delegate != null) {
                kidsFiltering();
                delegate.serviceDidFinishLoading();
            }
            return;
        }
        // Else, get the program live of the channels.
        JSONObject channel;
        JSONArray channelArr = new JSONArray();
        for(int i = 0; i < list.length(); i++) {
            channel = list.optJSONObject(i);
            if(channel != null) {
                channelArr.put(channel.optString("id"));
            }
        }
        BackendProxy.getInstance().mProgramGuideManager.loadLiveProgram(channelArr,
                new OnJsonResult() {

                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // With a null response, dataArray is left as it was; when reached through
                        // loadContent, that is the empty array set there.
                        if(jsonObject != null) {
                            dataArray = new JSONArray();
                            // The response is keyed by channel ID, each value holding a "current"
                            // program, so the programs follow the response's key order, not the
                            // shuffled order.
                            JSONArray channelIdArr = jsonObject.names();
                            // names() is null when the response is an empty object
                            int len = channelIdArr != null ? channelIdArr.length() : 0;
                            JSONObject channelObj;
                            JSONObject programObj;
                            for(int i = 0; i < len; i++) {
                                channelObj = jsonObject.optJSONObject(channelIdArr.optString(i));
                                if(channelObj != null && channelObj.has("current")) {
                                    programObj = channelObj.optJSONObject("current");
                                    Model.fixProgramDates(programObj);
                                    if(programObj != null) {
                                        dataArray.put(programObj);
                                    }
                                }
                            }
                            if(delegate != null) {
                                kidsFiltering();
                                delegate.serviceDidFinishLoading();
                            }
                        }
                        else if(delegate != null) {
                            kidsFiltering();
                            delegate.serviceDidFinishLoading();
                        }
                    }
                });
    }
}
