/*
 * Shows a horizontal menu bar: cells sit in a LinearLayout inside a HorizontalScrollView, drawn
 * over a translucent white backdrop. setData recycles the existing cells and builds one per JSON
 * object, linking neighbours, swapping margins for right-to-left layouts and mirroring each cell.
 * Arrow keys move focusIndex, and updateScrollPosition keeps the focused cell near the centre by
 * changing the holder's left margin rather than scrolling the view. setSelectedIndex marks one
 * cell as selected, moves focus to it and notifies the ChangeDelegate.
 */
package com.mivanix.orbitnow.views.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mivanix.orbitnow.MyApplication;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.cells.AudioBooksViewCell;
import com.lanbevio.core.components.cells.ChannelCell;
import com.lanbevio.core.components.cells.HomeChannelCell;
import com.lanbevio.core.components.cells.MatrixFilterCell;
import com.lanbevio.core.components.cells.NewsViewCell;
import com.lanbevio.core.components.cells.RecommendationViewCell;
import com.lanbevio.core.components.cells.SubVODMatrixFilterCell;
import com.lanbevio.core.components.cells.UniverseContentCell;
import com.lanbevio.core.components.cells.VODMatrixFilterCell;
import com.lanbevio.core.components.cells.VodUniverseContentCell;
import com.lanbevio.core.components.cells.WatchListCell;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuView extends UIComponent {

    /**
     * Maps a renderer name to a single component. dequeueCell returns the stored entry without
     * removing it from the map.
     */
    static HashMap<String, UIComponent> recycler = new HashMap<>();
    private ArrayList<UIComponent> cells;
    /**
     * selectedIndex is the chosen item that getSelectedData reports. focusIndex is the highlighted
     * cell the arrow keys move. setSelectedIndex sets both.
     */
    private int selectedIndex = 0, focusIndex;
    public int cellMarginLeft, cellMarginRight;
    public String cellRendererClass;
    private JSONArray data, dataArray;
    /**
     * When true, updateScrollPosition only sets centring gravity and never shifts the holder.
     */
    private boolean ignoreScrollPosition;
    /**
     * When true, the cell at index 0 gets no margins, so the first item sits flush with the edge.
     */
    private boolean ignoreFirstCellMargin;
    private HorizontalScrollView scrollView;
    private LinearLayout holder;
    public ChangeDelegate mDelegate;
    public MenuView(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        UIComponent background = new UIComponent(context);
        addView(background);
        background.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        background.setBackgroundColor(Color.WHITE);
        // A white fill at alpha 0.125 gives the bar a faint light tint.
        background.setAlpha(0.125f);

        (scrollView = new HorizontalScrollView(context)).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(scrollView);
        scrollView.setHorizontalScrollBarEnabled(false);

        holder = new LinearLayout(context);
        scrollView.addView(holder);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        holder.setLayoutParams(params);
        // This one-shot listener removes itself, then positions the holder once it has a real
        // laid-out width.
        holder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                holder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateScrollPosition();
            }
        });
        cells = new ArrayList<>();
        // "UIComponent" matches no case in dequeueCell, so by default each cell is a
        // UniverseContentCell unless the pool holds an entry under that name.
        cellRendererClass = "UIComponent";
        // Margins are in pixels: a 40px gap before each cell by default, moved to the other side
        // in right-to-left layouts.
        cellMarginLeft = 40; cellMarginRight = 0;
        return this;
    }

    /**
     * Recycles cells from last to first until the list is empty. They are not removed from holder
     * here.
     */
    protected void recycleAllCells(){
        while(!cells.isEmpty()) {
            UIComponent component = cells.remove(cells.size() - 1);
            component.recycle();
        }
    }

    @Override
    public JSONObject getData() {
        return super.getData();
    }

    public void setDataArray(JSONArray array){
        setData(array);
    }

    /**
     * A pooled component is returned first. Otherwise a new cell is built by name, and unknown
     * names produce a UniverseContentCell.
     */
    public UIComponent dequeueCell(String rendererClass){
        UIComponent component = recycler.get(rendererClass);
        if (component!=null)
            return component;
        switch (rendererClass) {
            case "MatrixFilterCell" :             return new MatrixFilterCell(mContext);
            case "RecommendationViewCell":        return new RecommendationViewCell(mContext);
            case "NewsViewCell" :                 return new NewsViewCell(mContext);
            case "VODMatrixFilterCell" :          return new VODMatrixFilterCell(mContext);
            case "SubVODMatrixFilterCell" :       return new SubVODMatrixFilterCell(mContext);
            case "AudioBooksViewCell" :           return new AudioBooksViewCell(mContext);
            case "HomeChannelCell" :              return new HomeChannelCell(mContext);
            case "ChannelCell" :                  return new ChannelCell(mContext);
            case "VodUniverseContentCell" :       return new VodUniverseContentCell(mContext);
            case "WatchListCell":                 return new WatchListCell(mContext);
            default: return new UniverseContentCell(mContext);
        }
    }

    public void setData(JSONArray array){
        setData(array, 0);
    }

    /**
     * Rebuilds every cell on the UI thread, then selects defSelectedIndex, which also moves focus
     * there and fires onChange.
     */
    public void setData(JSONArray array, int defSelectedIndex) {
        runOnUiThread(() -> {
            data = array;
            recycleAllCells();
            UIComponent previous = null;
            for (int index = 0; index < data.length(); index++) {
                UIComponent cell = dequeueCell(cellRendererClass);
                holder.addView(cell);
                // The cell is added to holder before this null check, so the check only guards the
                // setup below.
                if (cell != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (previous != null) {
                        cell.leftNeighbor = previous;
                        previous.rightNeighbor = cell;
                    }
                    cell.setData(array.optJSONObject(index));
                    cell.index = index;
                    if (!ignoreFirstCellMargin) {
                        // In right-to-left layouts the left and right margins swap, so the gap
                        // stays on the leading side.
                        if (MyApplication.sharedInstance.isRTL())
                            params.setMargins(cellMarginRight, 0, cellMarginLeft, 0);
                        else
                            params.setMargins(cellMarginLeft, 0, cellMarginRight, 0);
                    } else {
                        if (index>0) {
                            if (MyApplication.sharedInstance.isRTL())
                                params.setMargins(cellMarginRight, 0, cellMarginLeft, 0);
                            else
                                params.setMargins(cellMarginLeft, 0, cellMarginRight, 0);
                        }
                    }
                    cell.setLayoutParams(params);
                    cells.add(cell);
                    previous = cell;
                    // If the menu already has focus, the first cell is focused as soon as it
                    // exists.
                    if (focused && index==0)
                        setFocusedComponentWith(cell);
                    // Each cell is mirrored horizontally in right-to-left layouts and left as is
                    // otherwise.
                    cell.setScaleX(MyApplication.sharedInstance.isRTL() ? -1f : 1f);
                }
            }
            // Focus is reset here but overwritten by setSelectedIndex two lines below.
            focusIndex = 0;
            updateScrollPosition();
            setSelectedIndex(defSelectedIndex);
        });
    }

    /**
     * Each menu item may carry a "rows" array. The result is null when there is no data, the
     * section is out of range, or the item has no "rows" key.
     */
    public JSONArray getRows(int section){
        if (data!=null) {
            JSONObject object = data.optJSONObject(section);
            if (object != null)
                return object.optJSONArray("rows");
        }
        return null;
    }

    public void updateScrollPosition(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // measure(0, 0) uses UNSPECIFIED specs, so the holder reports the width its content wants
        // rather than a constrained width.
        holder.measure(0, 0);

        int holderWidth = holder.getWidth();
        if (holderWidth == 0) {
            holder.measure(0, 0);
            holderWidth = holder.getMeasuredWidth();
        }
        // When all cells fit inside the bar, they are centred.
        if (holderWidth <= getWidth())
            params.gravity = Gravity.CENTER_HORIZONTAL;
        if (ignoreScrollPosition) {
            holder.setLayoutParams(params);
            return;
        }
        else if (holder.getWidth() < getWidth()) {
            holder.setLayoutParams(params);
            return;
        }
        // Shift the holder so the focused cell sits near the centre, without scrolling past either end
        int viewPosition = focusedComponent!=null ? focusedComponent.getLeft() : 0;
        // Example with bar width 1000, holder width 2000 and focused cell left edge 1200: margin =
        // 500 - 1200 = -700, which stays within min -1000. A cell at 200 gives 300, which is
        // clamped to 0.
        int margin = (getWidth()>>1) - viewPosition;
        if (margin>0)
            margin = 0;
        else {
            int min = -(holder.getWidth()-getWidth());
            if (margin<min)
                margin = min;
        }
        params.setMargins(margin, 0, 0, 0);
        holder.setLayoutParams(params);
    }

    /**
     * Forwards to the delegate, if one is set. setSelectedIndex calls this on every selection.
     */
    public void onChange(){
        if (mDelegate!=null)
            mDelegate.onChange();
    }

    /**
     * An empty hook, called from focusIn only when the menu has at least one cell.
     */
    public void onFocusIn(){

    }

    @Override
    public void focusIn(KeyEvent event){
        super.focusIn(event);
        if (cells != null && cells.size() != 0){
            // Focus returns to the cell last highlighted, so re-entering the menu keeps its
            // position.
            UIComponent cell = cells.get(focusIndex);
            if (cell != null) {
                setFocusedComponentWith(cell);
                updateScrollPosition();
            }
            onFocusIn();
        }
    }

    @Override
    public void focusOut(KeyEvent event){
        super.focusOut(event);
        // Leaving the menu clears the focused cell, which focusIn restores from focusIndex.
        setFocusedComponentWith(null);
    }

    public void setSelectedIndex(int index){
        // Only the cell at index is marked selected. An out-of-range index clears every selection
        // but is still stored.
        for (int i=0; i<cells.size(); i++)
            cells.get(i).setSelected(index==i);
        selectedIndex = index;
        focusIndex = index;
        onChange();
    }

    public JSONObject getSelectedData(){
        // Returns null when there are no cells or the selection is past the end.
        if (cells==null || selectedIndex >= cells.size())
            return null;
        UIComponent cell = cells.get(selectedIndex);
        if (cell!=null)
            return cell.data;
        return null;
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent keyEvent){
        // The base handler runs first. focusIndex is then synced from whatever component it left
        // focused, before the arrow handling below moves it by one.
        boolean value = super.handleKeyboardEvent(keyEvent);
        if (focusedComponent != null)
            focusIndex = focusedComponent.index;
        // The centre key does nothing extra here and returns the base handler's result.
        if (keyEvent.getKeyCode()==KeyEvent.KEYCODE_DPAD_CENTER){
        } else {
            if (keyEvent.getKeyCode()== KeyEvent.KEYCODE_DPAD_RIGHT || keyEvent.getKeyCode()== KeyEvent.KEYCODE_DPAD_LEFT) {
                if (cells != null && cells.size() > 0) {
                    int maxCells = cells.size()-1;
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // focusIndex stays within 0 to size - 1, so pressing an arrow at either
                        // end keeps focus on the edge cell.
                        if (focusIndex < maxCells) {
                            focusIndex++;
                        }
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (focusIndex > 0)
                            focusIndex--;
                    }

                    UIComponent cell = cells.get(focusIndex);
                    if (cell != null)
                        setFocusedComponentWith(cell);
                    updateScrollPosition();
                }
                // Left and right are always reported as handled, even at the ends or when there
                // are no cells.
                return true;
            }
        }
        return value;
    }

    /**
     * Implementers are notified after every setSelectedIndex call, including the one made by
     * setData.
     */
    public interface ChangeDelegate{
        public void onChange();
    }
}
