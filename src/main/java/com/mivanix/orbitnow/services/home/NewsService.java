/*
 * Shows the current news from the news manager, sorted by rank, in wide left-aligned cells with a
 * "View all" entry turned off; loading is local and ignores the expiry.
 */
package com.mivanix.orbitnow.services.home;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.services.UniverseListService;

public class NewsService extends UniverseListService {

    @Override
    protected void init() {
        super.init();

        focusedCellWidth = Tools.dpToPx(840);
        cellWidth = Tools.dpToPx(840);
        cellRendererClass = "NewsViewCell";
        ignoreViewAll = true;
        noContentMessage = "no_news_available";
        contentLeftAlignment = true;
    }

    @Override
    public Boolean hasContent() {
        // getCurrentNews must not return null, because its length is read directly.
        return BackendProxy.getInstance().mNewsManager.getCurrentNews().length() > 0;
    }

    @Override
    public void loadContent() {
        // Sorting produces a new array, so the manager's list keeps its own order.
        dataArray = sortByRank(BackendProxy.getInstance().mNewsManager.getCurrentNews());
        reportOnLoad();
    }

}
