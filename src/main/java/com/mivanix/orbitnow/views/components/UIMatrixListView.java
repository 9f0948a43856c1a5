/*
 * Shows items as a vertical grid. prepareDataArray splits the flat array into rows of
 * numberOfColumns items, and each row becomes a MatrixListRow stacked rowHeight apart. Vertical
 * moves go through updateFocus, which sets startY and finalY on every row and starts the shared
 * animator; renderAnimation then moves each row by the animation's percentage. The animator
 * listener sets the static UniverseListEx.animationStarted flag and asks the focused row to
 * recompute its horizontal targets when the animation starts and ends.
 */
package com.mivanix.orbitnow.views.components;

import android.animation.Animator;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.middleware.Utility;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.universe.UniverseListEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIMatrixListView extends UniverseListEx {
    public int innerCellWidth, numberOfColumns, innerCellHeight;
    /**
     * The vertical gap added below each row's cells to give rowHeight.
     */
    private final int rowSpacing = 70;
    public String cellRendererClass;
    public int spacing, marginLeft;
    private JSONArray dataArray;

    public UIMatrixListView(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        setClipChildren(false);
        setClipToPadding(false);
        recycler = new ArrayList<>();
        rows = new ArrayList<>();
        listView = new UIComponent(context);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addSubView(listView);
        setupAnimator();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                UniverseListEx.animationStarted = true;
                ((MatrixListRow)focusedComponent).setupFinalValues();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                UniverseListEx.animationStarted = false;
                if (focusedComponent!=null)
                    ((MatrixListRow)focusedComponent).setupFinalValues();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancel only clears the flag; the row's targets are not recomputed.
                animationStarted = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return this;
    }

    public void setDataArray(JSONArray array){
        // selectedIndex is reset immediately, before the rebuild that is posted to the UI thread.
        selectedIndex = 0;
        runOnUiThread(() -> {
            recycle();
            dataArray = prepareDataArray(array);
            // Example: an innerCellHeight of 300 gives rows 370 apart.
            rowHeight = innerCellHeight + rowSpacing;
            int y = 0;
            for (int i=0; i<dataArray.length(); i++){
                MatrixListRow row = new MatrixListRow(getContext());
                row.cellWidth = innerCellWidth;
                row.cellHeight = innerCellHeight;
                row.spacing = spacing;
                if (!Tools.isNullOrEmpty(cellRendererClass))
                    row.cellRendererClass = cellRendererClass;
                row.setFrame_2(0, y, FrameLayout.LayoutParams.MATCH_PARENT, rowHeight);
                rows.add(row);
                listView.addView(row);
                // Cell width, height, spacing and renderer are set before setData, because the row
                // uses them while laying out its cells.
                row.setData(dataArray.optJSONArray(i));
                // updateFocus reads cellIndex as the row's position when deciding which rows to
                // release.
                row.cellIndex = i;
                y += rowHeight;
            }
        });
    }

    // Splits a flat array into rows of numberOfColumns items each
    public JSONArray prepareDataArray(JSONArray dataArray){
        // Example: 7 items with 3 columns give rows of 3, 3 and 1. An empty input gives an empty
        // array, and numberOfColumns must be positive because i % 0 throws ArithmeticException.
        JSONArray finalArray = new JSONArray();
        JSONArray rowValues = new JSONArray();
        for (int i=0; i<dataArray.length(); i++){
            if (i%numberOfColumns==0){
                if (rowValues.length()>0)
                    finalArray.put(rowValues);
                rowValues = new JSONArray();
            }
            rowValues.put(dataArray.optJSONObject(i));
        }
        if (rowValues.length()>0)
            finalArray.put(rowValues);
        return finalArray;
    }

    @Override
    public void focusIn(KeyEvent event){
        super.focusIn(event);
        // Entering the grid always focuses the top row, whatever selectedIndex holds.
        if (rows != null && rows.size()>0 ) {
            UIComponent row = rows.get(0);
            if (row != null)
                setFocusedComponentWith(row);
        }

    }
    @Override
    public void focusOut(KeyEvent event){
        super.focusOut(event);
        // Calls Utility.instance.stopPipPlayer() whenever focus leaves the grid.
        Utility.instance.stopPipPlayer();
    }

    @Override
    protected void renderAnimation(int translation){
        super.renderAnimation(translation);
        for (int i=0; i<rows.size(); i++){
            UIComponent row = rows.get(i);
            // translation is a percentage from 0 to 100. The product is taken before dividing, so
            // startY 370, finalY 0 and translation 50 give y = 370 - 18500 / 100 = 185.
            row.setFrame_2(0, row.startY + (row.finalY - row.startY) * translation/100, getScreenWidth(), row.getFrameHeight());
        }
    }

    @Override
    public void recycle(){
        // Each row is recycled and detached, and then the row list is replaced.
        runOnUiThread(() -> {
            for(int i = 0; i < rows.size(); i++) {
                UIComponent cell = rows.get(i);
                cell.recycle();
                cell.removeFromParent();
            }
            rows = new ArrayList<>();
        });
    }

    @Override
    protected void updateFocus(){
        if (rows != null && rows.size() > selectedIndex && selectedIndex >= 0) {
            MatrixListRow row = (MatrixListRow) rows.get(selectedIndex);
            if (row != null) {
                // The new row inherits the horizontal position of the row it came from.
                // MatrixListRow.focusIn falls back to the row's last cell if that index is too
                // large.
                if (lastRow != null)
                    row.focusIndex = lastRow.focusIndex;
                setFocusedComponentWith(row);
            }

            for(int i = 0; i < rows.size(); i++) {
                MatrixListRow cell = (MatrixListRow) rows.get(i);
                cell.startY = cell.getFrameY();
                // Normally the selected row moves to y 0 and row i to (i - selected) × rowHeight.
                // When the last row of several is selected, everything shifts down by rowHeight -
                // 50: with rowHeight 370 the last row lands at 320 and the one above it at -50.
                if (rows.size()-1==selectedIndex && selectedIndex!=0) {
                    cell.finalY = ((i - selectedIndex)+1) * rowHeight - 50;
                }
                else {
                    cell.finalY = (i - selectedIndex) * rowHeight;
                }
                // Release rows that are far from the selected one
                if (Math.abs(selectedIndex - cell.cellIndex) >= 6) {
                    // Far rows are recycled but stay in rows and in the view, so they keep
                    // receiving position updates.
                    cell.recycle();
                }
            }
            animator.start();
        }
    }

    public JSONObject getFocusedData(){
        // Always returns null.
        return null;
    }
}
