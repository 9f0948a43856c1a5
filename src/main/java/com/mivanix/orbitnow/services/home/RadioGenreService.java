/*
 * Shows the radio stations of one category, taken from the channels manager, in six-column
 * ChannelCell cells.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.services.UniverseListService;

public class RadioGenreService extends UniverseListService  {
    @Override
    protected void init() {
        cellRendererClass = "ChannelCell";
        cellWidth = Tools.dpToPx(92);
        focusedCellWidth = Tools.dpToPx(103);
        numberOfColumns = 6;
    }

    @Override
    public void loadContent() {
        // categoryId must be set before loading; every call rereads the list and ignores the
        // expiry.
        dataArray = BackendProxy.getInstance().mChannelsManager.getRadiosListByCategory(categoryId);
        reportOnLoad();
    }

}
