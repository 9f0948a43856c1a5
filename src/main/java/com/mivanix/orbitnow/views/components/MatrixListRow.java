/*
 * Lays out one horizontal row of cells from a JSON array and moves a highlight border across them
 * with the left and right keys. setData hands the current cells to a static pool shared by every
 * row. createCells then takes cells from that pool, or builds them by renderer name, places them
 * at a fixed width and spacing, and links each one to its neighbours. focusIn, goLeft and goRight
 * move focusIndex and call setupFinalValues, which records start and end positions on the cells
 * and the container and restarts the animator unless the list-wide animation flag is set.
 * cellWidth, cellHeight and spacing must be set before data arrives, as UIMatrixListView does.
 */
package com.mivanix.orbitnow.views.components;

import android.content.Context;
import android.view.KeyEvent;

import com.mivanix.orbitnow.Tools;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.cells.AudioBooksViewCell;
import com.lanbevio.core.components.cells.ChannelCell;
import com.lanbevio.core.components.cells.HomeChannelCell;
import com.lanbevio.core.components.cells.MatrixViewCell;
import com.lanbevio.core.components.cells.NewsViewCell;
import com.lanbevio.core.components.cells.RecommendationViewCell;
import com.lanbevio.core.components.cells.UniverseContentCell;
import com.lanbevio.core.components.cells.VodUniverseContentCell;
import com.lanbevio.core.components.cells.WatchListCell;
import com.lanbevio.core.components.universe.UniverseListEx;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class MatrixListRow extends UIComponent {
    public String cellRendererClass;
    private UIComponent containerCells;
    /**
     * The pool is static, so cells released by one row can be reused by any other. resetCells
     * files cells under their recycleId, while newCell looks them up by renderer class name, so a
     * cell is reused only when those two strings are equal.
     */
    static HashMap<String, ArrayList<UIComponent>> recycler = new HashMap<>();
    /**
     * cells holds the live cell components themselves inside a JSONArray, read back with opt and a
     * cast. dataArray keeps the last array passed to setData.
     */
    private JSONArray cells, dataArray;
    /**
     * Total content width of the row, used to stop scrolling at the right end. For 3 cells of
     * width 200 with spacing 20 it is 3 × 220 = 660.
     */
    int containerWidth;
    protected int spacing;
    /**
     * focusedView is the highlight border drawn over the focused cell. firstCell holds whichever
     * cell is currently focused, not only the first one.
     */
    UIComponent focusedView, firstCell;
    private int focusedViewBorderSize;

    public MatrixListRow(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        setClipChildren(false);
        setClipToPadding(false);
        addView(containerCells = new UIComponent(getContext()));
        containerCells.setClipChildren(false);
        containerCells.setClipToPadding(false);
        focusedView = new UIComponent(context);
        focusedViewBorderSize = dpToPx(4);
        // The border is 4dp thick with corner radius 20, and the same value insets it vertically
        // in setFocusedViewFrame.
        focusedView.setBorderRadius(focusedViewBorderSize, Tools.parseColor("#6ab6ff"), 20);
        focusedView.setHidden(YES);
        setupAnimator();
        return this;
    }

    public void setData(JSONArray array){
        // The old cells go back to the pool before the new array replaces them. A null array
        // leaves the row empty.
        resetCells();
        dataArray = array;
        if (dataArray!=null) {
            createCells(dataArray);
        }
    }

    public void createCells(JSONArray array){
        // All view changes are posted to the UI thread, so the row is filled after this call
        // returns.
        runOnUiThread(() -> {
            resetCells();
            containerWidth = 0;
            // The first cell starts one spacing in from the left edge, which leaves a leading gap.
            int x = spacing;
            UIComponent cell = null;
            cells = new JSONArray();
            for (int i=0; i<array.length(); i++){
                cell = newCell(cellRendererClass);
                // A pooled cell may still be attached to another row, so it is detached before
                // being added here.
                cell.removeFromParent();
                containerCells.addView(cell);
                if (i==0) {
                    focusIndex = 0;
                    firstCell = cell;
                }
                cell.cellWidth = cellWidth;
                containerWidth += cell.cellWidth + spacing;
                cell.focusedCellWidth = cellWidth;
                cell.setFrame_2(x, dpToPx(7), cellWidth, cellHeight);
                cell.setData(array.optJSONObject(i));
                cell.cellIndex = i;
                x += cellWidth + spacing;
                cells.put(cell);
                // JSONArray.opt returns null for index -1, so the first cell gets no left
                // neighbour.
                UIComponent previous = (UIComponent) cells.opt(i-1);
                if (previous!=null){
                    previous.next = cell;
                    cell.leftNeighbor = previous;
                    previous.rightNeighbor = cell;
                }
            }
            if (cell!=null) {
                // Adds the extra width the last cell takes when focused. Both widths are set to
                // cellWidth above, so this currently adds 0.
                containerWidth += (cell.focusedCellWidth - cell.cellWidth);
            }
            // focusedView is added after the cells so that it draws on top of them.
            addView(focusedView);
            // If the row already has focus when its data arrives, the first cell is highlighted at
            // once instead of waiting for focusIn.
            if (focused && firstCell!=null){
                setFocusedComponentWith(firstCell);
                focusedView.setHidden(NO);
                scaleView(focusedView, 1.0f, 1.1f);
                setFocusedViewFrame();
            }
            // The container is sized to the full content width, so cells beyond the screen exist
            // and can be slid into view.
            containerCells.setFrame_2(0, 0, containerWidth, getFrameHeight());
        });
    }

    /**
     * Each cell is filed in the pool list for its recycleId, creating that list on first use, and
     * then recycled. The cells stay in the container; newCell detaches them when they are reused.
     */
    public void resetCells(){
        if (this.cells!=null && this.cells.length()>0){
            for (int i=0; i<this.cells.length(); i++){
                UIComponent cell = (UIComponent) this.cells.opt(i);
                ArrayList<UIComponent> recycledList = recycler.get(cell.recycleId);
                if (recycledList==null){
                    recycledList = new ArrayList<>();
                    recycler.put(cell.recycleId, recycledList);
                }
                recycledList.add(cell);
                cell.recycle();
            }
        }
        cells = new JSONArray();
    }

    /**
     * An empty or null name falls back to MatrixViewCell. A pooled cell is taken from the front of
     * its list before any new cell is built, and unknown names produce a UniverseContentCell.
     */
    public UIComponent newCell(String cellRendererClass) {
        if (Tools.isNullOrEmpty(cellRendererClass)){
            cellRendererClass = "MatrixViewCell";
        }
        ArrayList<UIComponent> recycledList = this.recycler.get(cellRendererClass);
        if (recycledList!=null && recycledList.size()>0) {
            return recycledList.remove(0);
        }
        switch (cellRendererClass) {
            case "RecommendationViewCell"       : return new RecommendationViewCell(mContext);
            case "NewsViewCell"                 : return new NewsViewCell(mContext);
            case "AudioBooksViewCell"           : return new AudioBooksViewCell(mContext);
            case "MatrixViewCell"               : return new MatrixViewCell(mContext);
            case "HomeChannelCell"              : return new HomeChannelCell(mContext);
            case "ChannelCell"                  : return new ChannelCell(mContext);
            case "VodUniverseContentCell"       : return new VodUniverseContentCell(mContext);
            case "WatchListCell"                : return new WatchListCell(mContext);
            default                             : return new UniverseContentCell(mContext);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // Resets the focus so that a reused row starts on its first cell.
        focusIndex = 0;
    }

    /**
     * Computes animation targets for every cell and for the container, then restarts the animator.
     * Target x positions start at 0 and step by cellWidth + spacing; no targets are set while
     * cellWidth is 0.
     */
    public void setupFinalValues(){
        int x = 0;
        for (int i=0; i<cells.length(); i++) {
            UIComponent cell = (UIComponent) cells.opt(i);
            if (cellWidth!=0) {
                cell.finalX = x;
                cell.startX = cell.getFrameX();
                cell.finalWidth = cellWidth;
                cell.startWidth = cell.getFrameWidth();
                x+=cellWidth + spacing;
            }
        }
        UIComponent cell = (UIComponent) cells.opt(focusIndex);
        if (cell!=null){
            firstCell = cell;
            // Centre the focused cell on screen, clamped to the row's content bounds
            int newX = -(cell.finalX + cell.finalWidth/2) + getScreenWidth()/2;
            // Example with screen 1920, containerWidth 3000 and spacing 20: min = -1100. A focused
            // cell at finalX 2200 and width 200 gives newX = -2300 + 960 = -1340, which is clamped
            // to -1100. The first cell gives 860, which is clamped to 0.
            int min = -containerWidth + getScreenWidth() - spacing;
            if (newX<min){
                newX = min;
            }
            if (newX>0){
                newX = 0;
            }
            containerCells.startX = containerCells.getFrameX();
            containerCells.finalX = newX;
            setFocusedViewFrame();
            // The border is shown only while the row has focus. A focusIndex past the end hides it
            // through the else branch.
            focusedView.setHidden(!focused);
        }
        else
            focusedView.setHidden(YES);
        // The animation is skipped while the list-level animation runs, because that animation's
        // listener calls this method itself on start and end.
        animator.cancel();
        if(!UniverseListEx.animationStarted)
            animator.start();
    }

    @Override
    public void focusIn(KeyEvent event){
        super.focusIn(event);
        setupFinalValues();
        // focusIndex can exceed this row's size when it is copied from a longer row. In that case
        // focus falls back to the last cell and focusIndex is synced to it.
        UIComponent cell = (UIComponent) cells.opt(focusIndex);
        if (cell!=null){
            firstCell = cell;
        }
        else {
            cell = (UIComponent) cells.opt(cells.length() - 1);
            firstCell = cell;
            if (firstCell != null)
                focusIndex = firstCell.cellIndex;
        }
        setFocusedComponentWith(firstCell);
        setFocusedViewFrame();
        scaleView(focusedView, 1.0f, 1.1f);
    }

    public void setFocusedViewFrame(){
        if (firstCell!=null) {
            // The border takes the cell's current x and width and is inset by the border size at
            // the top and bottom.
            focusedView.setFrame_2(firstCell.getFrameX(), firstCell.getFrameY() + focusedViewBorderSize, cellWidth, cellHeight - focusedViewBorderSize*2);
        }
    }

    @Override
    public void focusOut(KeyEvent event){
        super.focusOut(event);
        setupFinalValues();
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent keyEvent){
        // Left and right are consumed only when there is a cell to move to. At either end the key
        // is returned as unhandled.
        if (keyEvent.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT)
            return goLeft();
        else if (keyEvent.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT)
            return goRight();
        else
            return super.handleKeyboardEvent(keyEvent);
    }

    public boolean goRight(){
        // Moves one cell right, recomputes the scroll targets and pulses the border from scale 1.0
        // to 1.1.
        if (focusIndex<cells.length() - 1){
            focusIndex++;
            firstCell = (UIComponent) cells.opt(focusIndex);
            setupFinalValues();
            setFocusedComponentWith(firstCell);
            scaleView(focusedView, 1.0f, 1.1f);
            return true;
        }
        return false;
    }

    public boolean goLeft(){
        if (focusIndex>0){
            focusIndex--;
            firstCell = (UIComponent) cells.opt(focusIndex);
            setupFinalValues();
            setFocusedComponentWith(firstCell);
            scaleView(focusedView, 1.0f, 1.1f);
            return true;
        }
        return false;
    }
}
