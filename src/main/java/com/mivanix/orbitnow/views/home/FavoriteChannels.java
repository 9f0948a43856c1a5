/*
 * Shows the favorite channels as a seven-column grid of ChannelCell cells, filled from the
 * channels manager for one category at a time. On creation it loads category "-1", and setChannels
 * swaps in another category's list. Focus is passed straight to the grid, and after every key the
 * grid's selected index is copied into Utility.
 */
package com.mivanix.orbitnow.views.home;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.views.components.UIMatrixListView;
import com.lanbevio.core.components.UIComponent;

public class FavoriteChannels extends UIComponent {
    public UIMatrixListView matrixList;

    public FavoriteChannels(Context mContext) {
        super(mContext);
    }

    @Override
    protected UIComponent init(Context mContext) {
        super.init(mContext);
        this.firebaseLocation = "3";
        // The grid is assigned and added as a child in one step, so the later setup calls all
        // apply to the view that is already attached.
        addView(matrixList = new UIMatrixListView(mContext));
        FrameLayout.LayoutParams matrixListLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        matrixListLayoutParams.setMargins(dpToPx(50),dpToPx(100),0,dpToPx(6));
        matrixList.setLayoutParams(matrixListLayoutParams);
        matrixList.innerCellWidth = dpToPx(92);
        matrixList.innerCellHeight = dpToPx(140);
        matrixList.spacing = dpToPx(20);
        matrixList.numberOfColumns = 7;
        matrixList.cellWidth = dpToPx(92);
        matrixList.cellRendererClass = "ChannelCell";
        // The initial data uses category id "-1"; setChannels replaces the whole data array rather
        // than appending to it.
        matrixList.setDataArray(BackendProxy.getInstance().mChannelsManager.getFavoriteChannelsListByCategory("-1",true));
        return this;
    }

    public void setChannels(String categoryId){
        matrixList.setDataArray(BackendProxy.getInstance().mChannelsManager.getFavoriteChannelsListByCategory(categoryId,true));
    }

    @Override
    public void focusIn(KeyEvent withEvent) {
        super.focusIn(withEvent);
        // Entering this component hands focus to the grid, which then receives the key events.
        setFocusedComponentWith(matrixList);
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent event) {
        boolean isHandled = super.handleKeyboardEvent(event);
        // The index is stored after the base class has handled the key, whether or not the key was
        // handled, so it reflects any selection change the key caused.
        Utility.instance.setFavoritesRowIndex(matrixList.getSelectedIndex());
        return isHandled;
    }
}
