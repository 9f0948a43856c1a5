/*
 * Shows the user's favourite audio list, read from the favourite manager rather than the network,
 * in square six-column cells; guests never have content.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;

import org.json.JSONArray;

public class AudioWatchListService extends UniverseListService {

    @Override
    protected void init() {
        super.init();

        numberOfColumns = 6;
        cellWidth = Tools.dpToPx(105);
        focusedCellWidth = Tools.dpToPx(105);
        innerCellHeight = Tools.dpToPx(105);
        innerCellWidth = Tools.dpToPx(105);

        cellRendererClass = "AudioBooksViewCell";
    }

    @Override
    public Boolean hasContent() {

        if (Utility.instance.isGuest()) {
            return false;
        }

        JSONArray list = BackendProxy.getInstance().mFavoriteManager.getAudioList();
        return (list != null && list.length() > 0);
    }

    @Override
    public void loadContent() {
        // Ignores the expiry and rereads the favourites on every call; a null list clears the
        // expiry when reported.
        dataArray = BackendProxy.getInstance().mFavoriteManager.getAudioList();
        reportOnLoad();
    }

}
