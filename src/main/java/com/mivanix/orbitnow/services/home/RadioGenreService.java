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
        // The base load runs first and may report and start a /content request for categoryId. The
        // radio list then replaces dataArray and is reported again.
        super.loadContent();
        dataArray = BackendProxy.getInstance().mChannelsManager.getRadiosListByCategory(categoryId);
        reportOnLoad();
    }

}
