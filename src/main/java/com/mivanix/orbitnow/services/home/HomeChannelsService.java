/*
 * Lists every channel with the favourite channels moved to the front and keeps the non-empty
 * channel categories as filters, which getData adds to the shared output. Loading is local and
 * ignores the expiry.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.services.UniverseListService;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeChannelsService extends UniverseListService {
    JSONArray filters;
    /**
     * Hides the base field of the same name; getData writes this one over the value the base
     * wrote.
     */
    JSONArray fullDataArray;

    @Override
    protected void init() {
        super.init();
        cellRendererClass = "HomeChannelCell";
        cellWidth = Tools.dpToPx(92);
        focusedCellWidth = Tools.dpToPx(264);
        numberOfColumns = 8;
    }

    @Override
    public void loadContent() {
        filters = BackendProxy.getInstance().mChannelsManager.getNotEmptyCats();

        // allChannels must not be null, because the loop reads its length.
        dataArray = BackendProxy.getInstance().mChannelsManager.allChannels;
        JSONArray favoriteChannels = new JSONArray();
        JSONArray otherChannels = new JSONArray();

        for(int i = 0; i < dataArray.length(); i++) {
            JSONObject currentItem = dataArray.optJSONObject(i);
            if (BackendProxy.getInstance().mFavoriteManager.isFavorite(currentItem)) {
                favoriteChannels.put(currentItem);
            } else {
                otherChannels.put(currentItem);
            }
        }

        // Move favorite channels to the front, keeping their order
        while (favoriteChannels.length() > 0) {
            // Popping from the end and unshifting keeps the order: favourites A, B give B
            // unshifted first, then A, producing A, B, followed by the others.
            otherChannels = JSONHelper.unshift(otherChannels, (JSONObject) favoriteChannels.remove(favoriteChannels.length() - 1));
        }

        fullDataArray = otherChannels;
        dataArray = otherChannels;

        reportOnLoad();
    }

    @Override
    public JSONObject getData() {
        // The base call rebuilds this.data; the puts after it overwrite its fullDataArray entry
        // and add the filters.
        super.getData();

        JSONHelper.put(this.data, "filters", filters);
        JSONHelper.put(this.data, "fullDataArray", fullDataArray);

        return this.data;
    }

}
