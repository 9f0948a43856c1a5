/*
 * Holds the settings for one content row: its id and title, the localized title shown to the user,
 * the service that supplies its items, cell size, rank, renderer name, click handler and
 * pagination flag. The constructors differ in which of these they set. They also differ in whether
 * the title goes through D.localize or is used as it is.
 */
package com.lanbevio.core.components.universe;

import android.graphics.Point;

import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.interfaces.DateItemClicked;
import com.mivanix.orbitnow.services.AbstractService;

public class UniverseItemModel {

    public String mRowId;
    public String title;
    public String localizedTitle;
    public AbstractService service;
    public Point mCellSize;
    public int mRank;
    public int mTitleIcon;
    /**
     * Renderer name used unless a caller sets another.
     */
    public String mCellRenderId = "ContentViewCell";
    public RecyclerItemClickListener.OnItemClickListener mItemClickHandler;
    public boolean isPaginationAvailable = false;
    public String mCellTag;

    public DateItemClicked mDelegate;

    public UniverseItemModel() {
    }

    public UniverseItemModel(String rowId, Point size, AbstractService service) {
        this.mRowId = rowId;
        this.title = rowId;
        this.service = service;
        this.localizedTitle = D.localize(rowId);
        this.mCellSize = size;
    }

    /**
     * isServiceId decides whether rowId is a key to localize through D.localize or text to show as
     * it is.
     */
    public UniverseItemModel(String rowId, Point size, AbstractService service, boolean isServiceId) {
        this.mRowId = rowId;
        this.title = rowId;
        this.service = service;
        if (isServiceId) {
            this.localizedTitle = D.localize(rowId);
        } else {
            this.localizedTitle = rowId;
        }
        this.mCellSize = size;
    }

    public UniverseItemModel(String rowId, Point size, AbstractService service, boolean isServiceId, int rank) {
        this.mRowId = rowId;
        this.title = rowId;
        this.service = service;
        this.mRank = rank;
        if (isServiceId) {
            this.localizedTitle = D.localize(rowId);
        } else {
            this.localizedTitle = rowId;
        }
        this.mCellSize = size;
    }

    /**
     * Leaves mRowId and mCellSize null; only the title, its localized form and the service are
     * set.
     */
    public UniverseItemModel(String rowId, AbstractService service) {
        this.title = rowId;
        this.service = service;
        this.localizedTitle = D.localize(rowId);
    }

    /**
     * The given title is shown as it is, with no localization, and cellTag goes into mCellTag.
     */
    public UniverseItemModel(String title, AbstractService service, String cellTag, Point size) {
        this.title = title;
        this.service = service;
        this.localizedTitle = title;
        this.mCellSize = size;
        this.mCellTag = cellTag;
    }

    public boolean isPaginationAvailable() {
        return isPaginationAvailable;
    }
}
