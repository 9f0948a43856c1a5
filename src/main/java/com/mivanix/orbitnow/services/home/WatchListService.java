/*
 * Supplies the home-screen watch-list row directly from the favorite manager's watch list, using
 * list and matrix cell renderers. Guests never have content. Otherwise the row has content when
 * the list is non-null and non-empty, and loading is synchronous.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;

import org.json.JSONArray;

public class WatchListService extends UniverseListService {
    @Override
    protected void init(){
        super.init();
        focusedCellWidth = Tools.dpToPx(264);
        cellWidth = Tools.dpToPx(205);
        cellRendererClass = "WatchListCell";
        matrixCellRendererClass = "WatchListMatrixCell";
    }


    @Override
    public Boolean hasContent(){
        // Checked first, so a guest session hides the row even if a watch list is cached.
        if (Utility.instance.isGuest()){
            return false;
        }
        JSONArray list = BackendProxy.getInstance().mFavoriteManager.getWatchList();
        return list != null && list.length() > 0;
    }

    @Override
    public void loadContent(){
        // The row uses the manager's array itself, which may be null; `hasContent` guards against
        // that case.
        dataArray = BackendProxy.getInstance().mFavoriteManager.getWatchList();
        reportOnLoad();
    }

}
