/*
 * Shows one dot cell per data item and tracks a selected index that next and prev move with
 * wraparound. setData stores the array at once but rebuilds the cells on the main thread; each
 * change of selection, including that rebuild, calls the listener with the selected JSON object.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivanix.orbitnow.interfaces.OnPagerChangeListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIPager extends UIComponent {
    JSONObject frame = new JSONObject();
    JSONArray cells = new JSONArray();
    int selectedIndex;
    JSONArray data;
    private OnPagerChangeListener pagerChangeListener;

    public UIPager(Context context) {
        super(context);
    }

    public void setPagerChangeListener(OnPagerChangeListener pagerChangeListener) {
        this.pagerChangeListener = pagerChangeListener;
    }

    public void onChange() {
        if (pagerChangeListener != null)
            pagerChangeListener.onPagerChanged(getSelected());
    }

    public void setData(JSONArray data) {
        // A null array is treated as empty, so the cells are cleared and the listener still fires,
        // getting null from getSelected.
        if (data == null)
            data = new JSONArray();

        this.data = data;


        final JSONArray items = data;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so setData can be called off the UI thread; the index resets
        // to 0 only when this runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                cells = new JSONArray();
                int x = 0;
                for (int i = 0; i < items.length(); i++) {
                    UIPageCell cell = new UIPageCell(mContext);
                    addView(cell);
                    // Cells are 15 px squares placed 35 px apart; e.g. three items give cells at x
                    // 0, 35 and 70.
                    cell.setFrame_2(x, 0, 15, 15);
                    cell.setSelected(false);
                    x += 35;
                    if (i == 0)
                        cell.setSelected(true);
                    cells.put(cell);
                }

                selectedIndex = 0;
                onChange();
            }
        });
    }

    public JSONObject getSelected() {

        if (data != null) {
            // optJSONObject returns null when the item at the index is missing or is not a JSON
            // object.
            return data.optJSONObject(selectedIndex);
        } else {
            return null;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public JSONArray getDataArray() {
        return data;
    }


    public JSONObject getSelectedCellData() {
        if (data == null)
            return null;

        return data.optJSONObject(selectedIndex);
    }

    @Override
    public void updateSelected() {
        for (int i = 0; i < cells.length(); i++) {

            UIPageCell cell = (UIPageCell) cells.opt(i);

            cell.setSelected(false);
            if (i == selectedIndex) {
                cell.setSelected(true);

            }

        }

    }

    public void next() {

        if (data == null)
            return;

        // With one item or none there is nothing to move to; past the last item the index wraps to
        // 0.
        if (data.length() <= 1)
            return;
        selectedIndex++;

        if (selectedIndex >= data.length())
            selectedIndex = 0;

        updateSelected();
        onChange();
    }

    public void prev() {

        if (data == null)
            return;


        if (data.length() <= 1)
            return;
        selectedIndex--;

        // Going back from index 0 wraps to the last item.
        if (selectedIndex < 0)
            selectedIndex = data.length() - 1;

        updateSelected();
        onChange();

    }
}
