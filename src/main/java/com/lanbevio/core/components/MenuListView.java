/*
 * A vertical list that builds one cell component per JSON entry inside a LinearLayout holder and
 * moves focus among them. setDataArray drops the old cells and calls createCells. On the UI
 * thread, createCells builds cells of the type named by cellRendererClass, gives each its data and
 * index, and links it to the previous cell as up/down neighbour. scrollToIndex walks focus one
 * cell at a time through goLeft or goRight. firstCell records the cell that receives focus on
 * focusIn.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.lanbevio.core.components.cells.AudioBooksViewCell;
import com.lanbevio.core.components.cells.ChannelCell;
import com.lanbevio.core.components.cells.HomeChannelCell;
import com.lanbevio.core.components.cells.MenuCellView;
import com.lanbevio.core.components.cells.NewsViewCell;
import com.lanbevio.core.components.cells.RecommendationViewCell;
import com.lanbevio.core.components.cells.UniverseContentCell;
import com.lanbevio.core.components.cells.VodUniverseContentCell;
import com.lanbevio.core.components.cells.WatchListCell;

import org.json.JSONArray;

public class MenuListView extends UIComponent {

  public LinearLayout holder;
  /**
   * Holds the cell components in data order, so each cell's cellIndex equals its position here.
   */
  JSONArray cells;
  JSONArray dataArray;

  int rowHeight;
  int numberOfVisibleCells;
  boolean isMoveFocus;
  public String cellRendererClass = "UniverseContentCell";

  UIComponent firstCell;

  public MenuListView(Context context) {
    super(context);
  }

  @Override
  protected UIComponent init(Context context) {
    super.init(context);

    addSubView(holder = new LinearLayout(context));
    holder.setOrientation(LinearLayout.VERTICAL);

    return this;
  }

  public void setDataArray(JSONArray data) {
    setDataArray(data, 0);
  }

  public void setDataArray(JSONArray data, int direction) {
    // A rebuild is skipped only when both the old and the new arrays are empty.
    if (dataArray != null && data != null && dataArray.length() == 0 && data.length() == 0)
      return;

    resetCells();
    dataArray = data;
    // Focus is cleared before the cells it pointed at are discarded.
    setFocusedComponentWith(null);

    if (dataArray != null) {
      createCells(dataArray);
    }
  }

  public void createCells(JSONArray dataArr) {
    runOnUiThread(() -> {
      // The reset runs again on the UI thread because createCells can be called directly, not only
      // through setDataArray.
      resetCells();

      cells = new JSONArray();

      for (int i = 0; i < dataArr.length(); i++) {

        UIComponent item = newCell(cellRendererClass);
        holder.addView(item);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        if (i == 0) {
          focusIndex = 0;
          firstCell = item;
        }

        item.setData(dataArr.optJSONObject(i));
        item.cellIndex = i;
        cells.put(item);

        item.setFocusable(true);

        // For i = 0, opt(-1) returns null, so the first cell gets no upper neighbour.
        UIComponent previousItem = (UIComponent) cells.opt(i - 1);
        if (previousItem != null) {
          previousItem.next = item;
          item.upNeighbor = previousItem;
          previousItem.downNeighbor = item;
        }
      }

      // The first cell takes focus only when the list itself is focused.
      if (focused && firstCell != null) {
        setFocusedComponentWith(firstCell);
      }
    });
  }

  public void resetCells() {
    if (cells == null || cells.length() <= 0) {
      cells = new JSONArray();
      return;
    }

    for (int i = 0; i < cells.length(); i++) {
      final UIComponent cell = (UIComponent) cells.opt(i);
      // Each removal is queued on the UI thread, while recycle runs at once.
      runOnUiThread(() -> holder.removeView(cell));

      cell.recycle();
    }
    firstCell = null;
    cells = new JSONArray();
  }

  public UIComponent newCell(String cellRenderer) {
    // Any unknown name falls back to UniverseContentCell, which is also the default renderer.
    switch (cellRenderer) {
      case "ChannelCell":
        return new ChannelCell(mContext);
      case "HomeChannelCell":
        return new HomeChannelCell(mContext);
      case "AudioBooksViewCell":
        return new AudioBooksViewCell(mContext);
      case "NewsViewCell":
        return new NewsViewCell(mContext);
      case "RecommendationViewCell":
        return new RecommendationViewCell(mContext);
      case "MenuCellView":
        return new MenuCellView(mContext);
      case "WatchListCell":
        return new WatchListCell(mContext);
      case "VodUniverseContentCell":
        return new VodUniverseContentCell(mContext);
      default:
        return new UniverseContentCell(mContext);
    }
  }

  public void scrollToIndex(int index) {
    // An out-of-range index is ignored; dataArray and a focused cell must exist.
    if (index < 0 || index >= dataArray.length())
      return;

    // For example, with focus on index 1 and a target of 4, offset is 3 and goRight runs three
    // times.
    int offset = (index - focusedComponent.cellIndex);
    int diff = Math.abs(offset);

    while (diff > 0) {
      if (offset < 0) {
        goLeft();
      } else {
        goRight();
      }
      diff--;
    }
  }

  public void goLeft() {
    // The index is read from the focused cell, so at index 0 nothing moves.
    focusIndex = focusedComponent.cellIndex;

    if (focusIndex > 0) {
      focusIndex--;

      firstCell = (UIComponent) cells.opt(focusIndex);
      setFocusedComponentWith(firstCell);
    }
  }

  public void goRight() {
    focusIndex = focusedComponent.cellIndex;
    // Focus stops at the last cell instead of wrapping.
    if (focusIndex < cells.length() - 1) {
      focusIndex++;

      firstCell = (UIComponent) cells.opt(focusIndex);
      setFocusedComponentWith(firstCell);
    }
  }

  @Override
  public void focusIn(KeyEvent event) {
    super.focusIn(event);
    // Focus returns to firstCell: the cell last reached by goLeft or goRight, or the first cell
    // after a rebuild.
    setFocusedComponentWith(firstCell);
  }
}
