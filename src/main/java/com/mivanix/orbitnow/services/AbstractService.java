/*
 * Base for content services that hold a JSON list of items in dataArray, track when they were last
 * reloaded, and notify listeners. Subclasses override loadContent to fetch data. The version here
 * only calls reset when shouldUpdate finds the last reload date older than
 * D.REQUIRED_TIME_TO_REFRESH. reset then aborts the running URLLoader and clears the list, offset
 * and total. Listeners are kept in two ways: the public delegate field, which subclasses call
 * directly, and a list filled by addDelegate, which the fire* methods walk. Helpers shuffle and
 * merge JSON arrays, build the catalogue descriptor returned by getData, and pick out channels
 * with a kids category.
 */
package com.mivanix.orbitnow.services;

import android.graphics.Point;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.ServiceDelegate;
import com.ixnenex.network.URLLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractService {
    /**
     * Callback for a service that has nothing to show; the mNoDataDelegate field holds one.
     */
    public interface RefreshServiceDelegate {
        public void serviceHasNoData(AbstractService service);
    }

    /**
     * Single listener that subclasses call directly; it is separate from mAllDelegates, which only
     * the fire* methods reach.
     */
    public ServiceDelegate delegate;
    /**
     * Loader of the request in flight. abort cancels it and sets it to null, so a non-null value
     * marks a request that may still answer.
     */
    protected URLLoader mUrlLoader;
    /**
     * Time of the last reset or load start; shouldUpdate measures its age. It stays null until the
     * first load, and while null, shouldUpdate returns false.
     */
    protected Date mLastReloadDate;

    public JSONArray dataArray;

    /** 'true' if there is a data to show */
    protected Boolean bHasData;

    /**
     * Created lazily by addDelegate. While null, no listener was ever added and each fire* method
     * returns at once.
     */
    protected List<ServiceDelegate> mAllDelegates;
    /** If true, then the refresh Method won't be executed */
    protected boolean mIsAvoidRloading = false;
    /** Whether the 'see more' button is shown for this service */
    protected boolean mShowSeeMore = true;
    /** Whether all the content has been loaded */
    protected boolean mIsTotalLoaded = false;

    protected boolean mIsLoading;

    public int mTotal;
    public JSONArray selectedChannel;
    public String mFilterId = null;
    public RefreshServiceDelegate mNoDataDelegate;
    /**
     * Paging offset; reset sets it to -1.
     */
    public int mOffset;

    /** Full catalogue data, filled by prepareFullCatalogueData */
    protected JSONObject data;
    protected HashMap<String, JSONArray> mGenreContentMap;

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected void init() {
        mIsLoading = false;
    }

    public AbstractService() {
        init();
    }

    /**
     * Empty hook for loading a single item by ID.
     */
    public void loadContent(String contentId) {
    }

    /** Load the initial data in service */
    public void loadContent() {
        // Only clears stale data; an override must still start the fetch itself, and after a reset
        // dataArray is null.
        if(shouldUpdate()) {
            // Resetting data.
            reset();
        }
    }

    /**
     * Elapsed time is in milliseconds from Date.getTime. The result is true only when reloading is
     * allowed and an earlier reload date is at least D.REQUIRED_TIME_TO_REFRESH old. A service
     * that was never loaded returns false.
     */
    public boolean shouldUpdate() {
        if(mIsAvoidRloading) {
            return false;
        }
        if(mLastReloadDate != null) {
            if((new Date().getTime() - mLastReloadDate.getTime()) >= D.REQUIRED_TIME_TO_REFRESH) {
                return true;
            }
        }
        return false;
    }

    /** Loading more data (e.g from the next page) */
    public void loadMore() {
    }

    /** Checks if there is data to show */
    public boolean hasData() {
        // Always true in this base class.
        return true;
    }

    /** Applies the given filters and reloads the content */
    public void setFiltersAndReload(Object params, final JSONArray selectedChannelArr) {
    }

    /** Clear the selected Filters set by the user and then, reload all content */
    public void clearFilters() {
    }

    /** Cancel loading */
    public void abort() {
        // The null check makes a second abort, or an abort before any request, do nothing.
        if(mUrlLoader != null) {
            mUrlLoader.abort();
            mUrlLoader = null;
        }
    }

    /**
     * reset stamps a fresh reload date, so the loadContent that follows sees shouldUpdate as
     * false, keeps the emptied list and starts a new fetch in subclasses.
     */
    public void resetAndReload() {
        reset();
        loadContent();
    }

    /** Resets all the pending tasks and data */
    public void reset() {
        abort();
        dataArray = null;
        mIsTotalLoaded = false;
        // Stamped here so shouldUpdate counts the refresh interval from this reset.
        mLastReloadDate = new Date();
        mOffset = -1;
        mTotal = 0;
    }

    public void resetDataArray() {
        this.dataArray = null;
    }

    public void setDataArray(JSONArray dataArray) {
        this.dataArray = dataArray;
    }

    /** Filters the content for the kids profile; does nothing by default */
    public void kidsFiltering() {
    }

    /**
     * Returns a new array with at most limitCount objects in random order. Non-object entries are
     * dropped, and null or empty input gives an empty array rather than null. For example, 40
     * channels with limitCount 15 give 15 random channels; 6 channels give all 6, reordered.
     */
    protected JSONArray shuffle(JSONArray content, int limitCount) {
        JSONArray shuffledList = new JSONArray();
        if(content != null && content.length() > 0) {
            int count = content.length();
            JSONObject contentObj;
            List<Object> tmpList = new ArrayList<Object>();
            for(int i = 0; i < count; i++) {
                contentObj = content.optJSONObject(i);
                if(contentObj != null) {
                    tmpList.add(contentObj);
                }
            }
            // Shuffle the list.
            Collections.shuffle(tmpList);
            count = tmpList.size();
            if(count > 0) {
                final int min = (count > limitCount) ? limitCount : count;

                for(int i = 0; i < min; i++) {
                    contentObj = (JSONObject)tmpList.get(i);
                    shuffledList.put(contentObj);
                }
            }
        }
        return shuffledList;
    }

    /**
     * 'See more' shows only for more than 15 items: 16 shows it, 15 hides it. A null array leaves
     * the flag as it was.
     */
    protected void showLimitedContent(JSONArray dataArray) {
        if(dataArray != null) {
            mShowSeeMore = dataArray.length() > 15;
        }
    }

    /** Puts all the contents in the list and shuffles them all */
    protected JSONArray concatArrayAndShuffle(JSONArray... arrayList) {
        // Null only when no arrays are passed; if every passed array is null or empty, the result
        // is an empty array.
        if(arrayList == null || arrayList.length == 0) {
            return null;
        }

        JSONArray result = new JSONArray();
        JSONObject contentObj;
        List<Object> tmpList = new ArrayList<Object>();

        final int arrayLen = arrayList.length;
        JSONArray tmpArr;

        for(int j = 0; j < arrayLen; j++) {
            tmpArr = arrayList[j];
            // Null or empty arrays are skipped, and non-object entries inside the others are
            // dropped.
            if(tmpArr != null && tmpArr.length() != 0) {
                final int len = tmpArr.length();
                for(int i = 0; i < len; i++) {
                    contentObj = tmpArr.optJSONObject(i);
                    if(contentObj != null) {
                        tmpList.add(contentObj);
                    }
                }
            }
        }
        // Shuffle the entire list.
        Collections.shuffle(tmpList);
        for(int i = 0, length = tmpList.size(); i < length; i++) {
            contentObj = (JSONObject)tmpList.get(i);
            result.put(contentObj);
        }
        return result;
    }

    /** Whether all the content has been loaded */
    public boolean isTotalLoaded() {
        return mIsTotalLoaded;
    }

    /** In the Category Card, if the action 'See more' is available for the current service */
    public boolean showSeeMoreBtn() {
        return mShowSeeMore;
    }

    /**
     * The cell size comes from D.GRID_CELL_SIZE, copied into a new Point so the descriptor does
     * not share that Point object.
     */
    protected void prepareFullCatalogueData(String id, String label, String serviceName,
            JSONArray allContentArr) {
        prepareFullCatalogueData(id, label, serviceName, allContentArr, new Point(
                D.GRID_CELL_SIZE.x, D.GRID_CELL_SIZE.y));
    }

    protected void prepareFullCatalogueData(String id, String label, String serviceName,
            JSONArray allContentArr, Point cellSize) {
        // Replaces any earlier descriptor. getData returns it with the keys id, name, serviceId,
        // dataSource and cellSize.
        data = new JSONObject();
        JSONHelper.put(data, "id", id);
        JSONHelper.put(data, "name", label);
        JSONHelper.put(data, "serviceId", serviceName);
        JSONHelper.put(data, "dataSource", allContentArr);
        JSONHelper.put(data, "cellSize", cellSize);
    }

    public JSONObject getData() {
        return data;
    }

    /** Returns the channels that belong to the 'kids' category */
    public JSONArray filterKidsCategories() {
        // Returns null while the channel manager has no list; otherwise returns the channels that
        // have a category named "kids", matched ignoring case.
        if(BackendProxy.getInstance().mChannelsManager.getChannelsList() == null) {
            return null;
        }
        JSONArray kidsCategory = new JSONArray();
        JSONArray kidsChannels = new JSONArray();
        JSONArray allChannels = JSONHelper.cloneArray(BackendProxy.getInstance().mChannelsManager
                .getChannelsList());
        JSONObject channel;
        // Walks backwards so that allChannels.remove(i) shifts only indexes already visited. As a
        // result, the channels come out in reverse list order: kids channels A then B give [B, A].
        for(int i = allChannels.length() - 1; i >= 0; i--) {
            channel = allChannels.optJSONObject(i);
            JSONArray categories = channel.optJSONArray("categories");
            if(categories != null) {
                for(int j = 0; j < categories.length(); j++) {
                    JSONObject obj = categories.optJSONObject(j);
                    if(obj.has("categoryName")
                            && obj.optString("categoryName").equalsIgnoreCase("kids")) {
                        kidsCategory.put(channel);
                        kidsChannels.put(channel.optString("id"));
                        allChannels.remove(i);
                    }
                }
            }
        }
        return kidsCategory;
    }

    public boolean isHasContent() {
        return (dataArray != null && dataArray.length() > 0);
    }

    public boolean isLoading() {
        return this.mIsLoading;
    }

    /** CALLBACK AREA **************************************************************************************************** */
    public void addDelegate(ServiceDelegate delegate) {
        // Null and already-registered delegates are ignored, so each delegate is called once per
        // fire.
        if(mAllDelegates == null) {
            mAllDelegates = new ArrayList<ServiceDelegate>();
        }
        if(delegate != null && !mAllDelegates.contains(delegate)) {
            mAllDelegates.add(delegate);
        }
    }

    /** Removes the delegate */
    public void removeDelegate(ServiceDelegate delegate) {
        // Null or unknown delegates are ignored.
        if((mAllDelegates != null && delegate != null) && mAllDelegates.contains(delegate)) {
            mAllDelegates.remove(delegate);
        }
    }

    /**
     * When extraObj is null, no delegate is called, even if delegates are registered.
     */
    public void fireDataUpdateDelegates(JSONObject extraObj) {
        if(mAllDelegates == null) {
            return;
        }
        for(ServiceDelegate dataUpdateDelegate : mAllDelegates) {
            if(dataUpdateDelegate != null && extraObj != null) {
                dataUpdateDelegate.serviceDataUpdate(extraObj);
            }
        }
    }

    public void fireDataUpdateDelegates() {
        if(mAllDelegates == null) {
            return;
        }
        for(ServiceDelegate dataUpdateDelegate : mAllDelegates) {
            if(dataUpdateDelegate != null) {
                dataUpdateDelegate.serviceDataUpdate();
            }
        }
    }

    public void fireDidFinishLoadingDelegates() {
        if(mAllDelegates == null) {
            return;
        }
        for(ServiceDelegate didFinishLoadDelegate : mAllDelegates) {
            if(didFinishLoadDelegate != null) {
                didFinishLoadDelegate.serviceDidFinishLoading();
            }
        }
    }

    /**
     * Listeners registered only through the delegate field are not reached here.
     */
    public void fireWillStartLoadingDelegates() {
        if(mAllDelegates == null) {
            return;
        }
        for(ServiceDelegate willStartLoadingDelegate : mAllDelegates) {
            if(willStartLoadingDelegate != null) {
                willStartLoadingDelegate.serviceWillStartLoading();
            }
        }
    }
}
