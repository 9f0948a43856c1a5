/*
 * Lays out a horizontal row of content cells, one per item in a JSON array. It moves focus along
 * the row with the D-pad and animates cells and the focus frame towards target positions.
 * setDataArray puts the rows it was given back into a static pool, then builds new cells. It links
 * each cell to its neighbours and adds an optional "view all" button before the first cell when
 * there are more items than viewAllLimit. Each focus move calls setupFinalValues, which sets the
 * start and final frame of every cell. renderAnimation or onEnterFrame then moves the frames
 * towards those targets while keeping the focused cell centred on screen.
 */
package com.lanbevio.core.components.universe;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;
import com.mivanix.orbitnow.utils.NSTimer;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UILabel;
import com.lanbevio.core.components.ViewAllButton;
import com.lanbevio.core.components.cells.AudioBooksViewCell;
import com.lanbevio.core.components.cells.ChannelCell;
import com.lanbevio.core.components.cells.HomeChannelCell;
import com.lanbevio.core.components.cells.NewsViewCell;
import com.lanbevio.core.components.cells.RecommendationViewCell;
import com.lanbevio.core.components.cells.UniverseContentCell;
import com.lanbevio.core.components.cells.VodUniverseContentCell;
import com.lanbevio.core.components.cells.WatchListCell;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniverseContentList extends UIComponent implements NSTimer.Listener {
    // cell UIComponent
    static HashMap<String, ArrayList<UIComponent>> recycler = new HashMap<String, ArrayList<UIComponent>>();
    public int marginLeft = 0;
    public int numberOfVisibleCells = 0;
    public int spacing;
    public boolean isMoveFocus = true;
    public String cellRendererClass = "UniverseContentCell";
    JSONArray cells;
    JSONArray dataArray;
    JSONArray layout;
    ViewAllButton viewAll;
    public UIComponent viewAllDelegate;
    UIComponent firstCell;
    boolean showFocused;
    UIComponent focusedView;
    int containerWidth;
    public UILabel noContentAvailable;
    Boolean contentLeftAlignment;
    UniverseListService service;
    /**
     * Item count above which the view-all button is shown; createCells stops after index
     * viewAllLimit, so 20 items with a limit of 15 build 16 cells.
     */
    private int viewAllLimit = 15;
    private boolean hideViewAll = false;
    private boolean hasViewAll;
    /**
     * Index into cells of the focused cell; goLeft/goRight keep it between 0 and cells.length() -
     * 1.
     */
    private int focusIndex = 0;
    private UIComponent containerCells;
    /**
     * Fixed left offset of holder; the centring maths in renderAnimation, onEnterFrame and
     * setupFinalValues subtracts it from half the screen width.
     */
    private final int holderX = dpToPx(60);
    UIComponent holder;

    public UniverseContentList(Context context) {
        super(context);
    }

    /**
     * Builds holder (label plus the cell container), then the view-all button beside it;
     * focusedView is made here but only added to holder at the end of createCells, so it draws
     * above the cells.
     */
    protected UIComponent init(Context context) {
        super.init(context);
        addView(holder = new UIComponent(context));
        holder.addView(noContentAvailable = new UILabel(context));
        noContentAvailable.setVisibility(View.INVISIBLE);
        noContentAvailable.setFont(14, "#ffffff", "center");
        holder.addView(containerCells = new UIComponent(getContext()));
        addView(viewAll = new ViewAllButton(context));
        viewAll.setVisibility(View.INVISIBLE);

        focusedView = new UIComponent(context);
        focusedView.setBorderRadius(dpToPx(4), Tools.parseColor("#6ab6ff"), dpToPx(5));
        focusedView.setHidden(YES);
        layoutViews();
        setupAnimator();
        return this;
    }

    protected void layoutViews() {
        super.layoutViews();
    }

    /**
     * A zero argument keeps the current width, so callers can update just one of the two values.
     */
    public void setLayoutCellWidth(int width, int width_focused) {
        if (width != 0) {
            cellWidth = width;
        }
        if (width_focused != 0) {

            focusedCellWidth = width_focused;
        }

    }

    public void setDataArray(JSONArray array) {
        setDataArray(array, 0);

    }

    public void setHideViewAll(boolean hideViewAll) {
        this.hideViewAll = hideViewAll;
    }

    /**
     * When the old and new arrays are both empty nothing is rebuilt, which avoids a needless
     * reset; otherwise the old cells go back to the pool before the new array is stored.
     */
    public void setDataArray(JSONArray array, int index) {
        if (dataArray != null && array != null) {
            if (dataArray.length() == 0 && array.length() == 0) return;
        }
        resetCells();
        dataArray = array;
        String type = null;
        if (service != null) {
            type = service.type;
        }
        // The larger focused sizes on the view-all button are used only for services whose type is
        // CHANNEL or VOD, compared ignoring case.
        viewAll.setFocusedSizes(type != null && (type.equalsIgnoreCase("CHANNEL") || type.equalsIgnoreCase("VOD")));
        viewAll.setLeft(dpToPx(31));
        holder.setLeft(holderX);
        viewAll.setHidden(false);
        hasViewAll = true;
        if (array == null || array.length() == 0) {
            viewAll.setHidden(true);
            hasViewAll = false;
        }
        // The button is hidden when the items fit within the limit, or when hideViewAll is set and
        // there is at least one item; otherwise it is shown and moved to a negative left offset.
        if ((array != null && array.length() <= viewAllLimit) || (array != null && array.length() > 0 && hideViewAll)) {
            viewAll.setHidden(YES);
            holder.setLeft(holderX);

        } else {
            viewAll.setHidden(false);
            viewAll.setLeft(dpToPx(-34));
            holder.setLeft(holderX);
        }
        setFocusedComponentWith(null);
        if (array != null) {
            createCells(array);
        }
    }

    /**
     * Cells are built in one pass, each placed at the running x. Each is widened to its focused
     * size if it is the focused index. containerWidth sums normal width plus spacing per cell.
     * Example: three cells of 200 with focused width 300 and spacing 20 give 3*220 = 660.
     */
    public void createCells(JSONArray array) {
        runOnUiThread(() -> { // must be on activity thread
            resetCells();
            UIComponent cell = null;
            holder.setFrame_2(holderX, 0, getFrameWidth(), getFrameHeight());
            int cellWidth, x = 0;
            containerWidth = 0;
            cells = new JSONArray();


            for (int i = 0; i < array.length(); i++) {
                cell = newCell(cellRendererClass);
                // A pooled cell may still be attached to another list's container, so it is
                // detached before being added here.
                cell.removeFromParent();
                containerCells.addView(cell);
                if (i == 0) {
                    focusIndex = 0;
                    firstCell = cell;
                }
                cellWidth = getCellWidthAtIndex(i);
                cell.cellWidth = getNormalCellWidthAtIndex(i);
                containerWidth += cell.cellWidth + spacing;
                cell.focusedCellWidth = getFocusedCellWidthAtIndex(i);
                cell.setFrame_2(x, 0, cellWidth, getFrameHeight());
                cell.setData(array.optJSONObject(i));
                cell.cellIndex = i;
                x += cellWidth + spacing;
                cells.put(cell);
                // opt(-1) returns null for the first cell, so only later cells get linked to their
                // left neighbour.
                UIComponent previous = (UIComponent) cells.opt(i - 1);
                if (previous != null) {
                    previous.next = cell;
                    cell.leftNeighbor = previous;
                    previous.rightNeighbor = cell;
                }

                if (i == viewAllLimit && !hideViewAll) {
                    break;
                }
            }
            if (cell != null) {
                // Adds the last cell's focused-size growth so it can be focused without being
                // clipped: continuing the example, 660 + (300 - 200) = 760.
                containerWidth += cell.focusedCellWidth - cell.cellWidth; // last cell shall be enlarged
            }
            holder.addView(focusedView);

            if (focused && firstCell != null) {
                setFocusedComponentWith(firstCell);
                firstCell.focusIn(null);
                focusedView.setHidden(false);
                // Audio book cells get a square focus frame whose height equals the cell width;
                // other renderers use the full row height.
                if (cellRendererClass.equalsIgnoreCase("AudioBooksViewCell")) {
                    focusedView.setFrame_2(firstCell.getFrameX(), 0, firstCell.getFrameWidth(), firstCell.getFrameWidth());
                } else {
                    focusedView.setFrame_2(firstCell.getFrameX(), 0, firstCell.getFrameWidth(), getFrameHeight());

                }
            }
            // Past the limit, the view-all button becomes the left neighbour of the first cell, so
            // moving left from cell 0 can reach it.
            if (array.length() > viewAllLimit && !hideViewAll) {
                viewAll.setVisibility(View.VISIBLE);
                viewAll.rightNeighbor = firstCell;
                firstCell.leftNeighbor = viewAll;
                if (cellRendererClass.equalsIgnoreCase("AudioBooksViewCell")) {
                    viewAll.setFrame_2(dpToPx(34), 0, dpToPx(125), getFrameWidth());
                }
                viewAll.setFrame_2(dpToPx(34), 0, dpToPx(125), getFrameHeight());
            }
            containerCells.setFrame_2(0, 0, containerWidth, getFrameHeight());

        });

    }

    /**
     * Linear tween from start to final frame, with step running from 0 to 100. For example, startX
     * 0, finalX 200 and step 50 give x 100. The loop stops early if a cell has no final width,
     * since setupFinalValues skipped it.
     */
    protected void renderAnimation(int step) {
        for (int i = 0; i < cells.length(); i++) {
            UIComponent cell = (UIComponent) cells.opt(i);
            if (cell.finalWidth == 0) return;
            cell.setFrame_2(cell.startX + (cell.finalX - cell.startX) * step / 100, 0, cell.startWidth + (cell.finalWidth - cell.startWidth) * step / 100, getFrameHeight());
        }
        int x = containerCells.startX + (containerCells.finalX - containerCells.startX) * step / 100;
        containerCells.setFrame_2(x, 0, containerWidth, getFrameHeight());
        UIComponent cell = (UIComponent) cells.opt(focusIndex);
        if (cell != null) {
            // Offset that centres the focused cell on screen, kept between last (the row's right
            // edge meets the screen edge) and 0 (the row's start stays at holder's left). With
            // screen 1920, holderX 90, finalX 800 and width 200 this gives -900 + 870 = -30.
            int cx = -(cell.finalX + cell.finalWidth / 2) + (getScreenWidth() / 2 - holderX);
            int last = -containerWidth + getScreenWidth() - holderX - spacing;
            if (cx < last) cx = last;
            if (cx > 0) cx = 0;
            if (cellRendererClass.equalsIgnoreCase("AudioBooksViewCell")) {
                focusedView.setFrame_2(cell.getFrameX() + cx, 0, cell.getFrameWidth(), cell.getFrameWidth());
            } else {
                focusedView.setFrame_2(cell.getFrameX() + cx, 0, cell.getFrameWidth(), getFrameHeight());
            }
        }
    }

    /**
     * Eased alternative to renderAnimation driven by the timer: each call moves every cell 45% of
     * its remaining distance, so x goes 0, 90, 139 towards 200. Unlike renderAnimation, it sets
     * the container x directly to the clamped centring offset.
     */
    public void onEnterFrame() {
        for (int i = 0; i < cells.length(); i++) {
            UIComponent cell = (UIComponent) cells.opt(i);
            if (cell.finalWidth == 0) return;
            cell.setFrame_2((int)(cell.getFrameX() + (cell.finalX - cell.getFrameX())*0.45f), 0, (int)(cell.getFrameWidth() + (cell.finalWidth - cell.getFrameWidth())*0.45f), getFrameHeight());
        }
        UIComponent cell = (UIComponent) cells.opt(focusIndex);
        if (cell == null) return;
        int cx = -(cell.finalX + cell.finalWidth / 2) + (getScreenWidth() / 2 - holderX);
        int last = -containerWidth + getScreenWidth() - holderX - spacing;
        if (cx < last) cx = last;
        if (cx > 0) cx = 0;
        containerCells.setFrame_2(cx, 0, containerWidth, getFrameHeight());
        if (cellRendererClass.equalsIgnoreCase("AudioBooksViewCell")) {
            focusedView.setFrame_2(cell.getFrameX() + cx, 0, cell.getFrameWidth(), cell.getFrameWidth());
        } else {
            focusedView.setFrame_2(cell.getFrameX() + cx, 0, cell.getFrameWidth(), getFrameHeight());
        }
        focusedView.setHidden(!focused);
    }

    /**
     * Records the current frames as start values and recomputes final x and width for each cell,
     * laying them out in order with the focused one wide. It then resets the animator, restarting
     * it only while UniverseListEx.animationStarted is false.
     */
    public void setupFinalValues() {
        runOnUiThread(() -> {
            if (cells == null) return;
            int cx, last;
            int x = 0;
            for (int i = 0; i < cells.length(); i++) {
                UIComponent cell = (UIComponent) cells.opt(i);
                // Re-attaches every cell of this list.
                containerCells.addView(cell);
                cx = getCellWidthAtIndex(i);
                // A zero width leaves that cell's targets untouched and adds no spacing for it.
                if (cx != 0) {
                    cell.finalX = x;
                    cell.startX = cell.getFrameX();
                    cell.finalWidth = cx;
                    cell.startWidth = cell.getFrameWidth();
                    x += cx + spacing;
                }

            }
            UIComponent cell = (UIComponent) cells.opt(focusIndex);
            if (cell != null) {
                cx = -(cell.finalX + cell.finalWidth / 2) + (getScreenWidth() / 2 - holderX);
                last = -containerWidth + getScreenWidth() - holderX - spacing;
                if (cx < last) cx = last;
                if (cx > 0) cx = 0;
                containerCells.startX = containerCells.getFrameX();
                containerCells.finalX = cx;
                if (cellRendererClass.equalsIgnoreCase("AudioBooksViewCell")) {
                    focusedView.setFrame_2(cell.getFrameX() + cx, 0, cell.getFrameWidth(), cell.getFrameWidth());
                } else {
                    focusedView.setFrame_2(cell.getFrameX() + cx, 0, cell.getFrameWidth(), getFrameHeight());
                }
                focusedView.setHidden(!focused);
            } else {
                focusedView.setHidden(true);
            }
            // Cancelled first so a tween in progress does not keep going with the old targets.
            animator.cancel();
            if (!UniverseListEx.animationStarted) {
                animator.start();
            }
        });
    }


    /**
     * Each cell goes into the pool list for its recycleId, is removed from the container on the UI
     * thread and is recycled; cells is then replaced with an empty array, even when it was null
     * before.
     */
    public void resetCells() {

        if (cells != null && cells.length() > 0) {
            UIComponent component;
            for (int i = 0; i < cells.length(); i++) {
                component = (UIComponent) cells.opt(i);
                ArrayList<UIComponent> list = recycler.get(component.recycleId);
                if (list == null) {
                    list = new ArrayList<>();
                    recycler.put(component.recycleId, list);
                }
                list.add(component);
                UIComponent finalComponent = component;
                runOnUiThread(() -> containerCells.removeView(finalComponent));
                component.recycle();

            }
        }
        cells = new JSONArray();
    }

    @Override
    public void recycle() {
        super.recycle();
        focusIndex = 0;
    }

    /**
     * A pooled instance for the renderer is taken from the front of its list; otherwise a new cell
     * of the named class is made. Unknown names fall back to UniverseContentCell.
     */
    public UIComponent newCell(String renderer) {
        ArrayList<UIComponent> list = recycler.get(renderer);
        if (list != null && list.size() > 0) {
            return list.remove(0);
        }
        UIComponent object = null;
        switch (renderer) {
            case "RecommendationViewCell":
                object = new RecommendationViewCell(mContext);
                break;
            case "UniverseContentCell":
                object = new UniverseContentCell(mContext);
                break;
            case "NewsViewCell":
                object = new NewsViewCell(mContext);
                break;
            case "AudioBooksViewCell":
                object = new AudioBooksViewCell(mContext);
                break;
            case "HomeChannelCell":
                object = new HomeChannelCell(mContext);
                break;
            case "ChannelCell":
                object = new ChannelCell(mContext);
                break;
            case "VodUniverseContentCell":
                object = new VodUniverseContentCell(mContext);
                break;
            case "WatchListCell":
                object = new WatchListCell(mContext);
                break;
            default:
                object = new UniverseContentCell(mContext);
        }
        return object;

    }

    /**
     * Sets showFocused before setupFinalValues so the focused index gets its focused width. Focus
     * then goes to the view-all button if it is open, otherwise to the tracked cell.
     */
    public void focusIn(KeyEvent event) {
        super.focusIn(event);
        showFocused = true;
        setupFinalValues();

        if (viewAll.isOpen) {
            setFocusedComponentWith(viewAll);
        } else if (firstCell != null) {
            setFocusedComponentWith(firstCell);
        }
        if (focusedComponent != null && focusedComponent.cellIndex == 0) {
            holder.setLeft(holderX);
        }

    }

    public void focusOut(KeyEvent event) {
        focusedView.setHidden(YES);
        // Read before super.focusOut runs, so it reflects the focus as it was on entry.
        boolean wasOnFirstCell = focusedComponent != null && focusedComponent.cellIndex == 0;
        super.focusOut(event);
        setupFinalValues();
        closeViewAll();
        if (wasOnFirstCell) {
            holder.setLeft(holderX);
        }
    }

    /**
     * Moves holder right to 156 dp so the cells slide over and the view-all button shows, and
     * takes focus off the tracked cell. On the home view it also stops playback.
     */
    public void showViewAll() {

        if (MyApplication.sharedInstance.isHomeViewActive()) {
            Utility.instance.stopPlayer();
        }
        setFocusedComponentWith(viewAll);
        holder.setFrame_2(dpToPx(156), 0, getFrameWidth(), getFrameHeight());
        if (firstCell != null) {
            firstCell.focusOut(null);
        }
        setupFinalValues();
        focusedView.setHidden(YES);

    }

    public void closeViewAll() {
        viewAll.focusOut(null);
        holder.setFrame_2(holderX, 0, getFrameWidth(), getFrameHeight());

    }

    /**
     * Replaces viewAll with a new button and resets the limit to 15. In right-to-left layouts it
     * is mirrored horizontally through a scaleX of -1.
     */
    public void createViewAll() {
        viewAllLimit = 15;
        viewAll = new ViewAllButton(mContext);
        viewAll.id = "view_all";
        viewAll.setHidden(true);
        addSubView(viewAll);
        viewAll.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
    }

    public boolean handleKeyboardEvent(KeyEvent event) {

        // Centre on the button opens the full list for this service; back scrolls to cell 0 first
        // and only toggles the header when already there.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && focusedComponent == viewAll) {
            Utility.instance.onViewAll(service, cellWidth, getFrameHeight());
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (focusedComponent != null && focusedComponent.cellIndex != 0) {
                scrollToIndex(0);
            } else {
                MyApplication.sharedInstance.toggleHeader();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (focusedComponent == null) {
                MyApplication.sharedInstance.toggleHeader();
                return true;
            } else if (focusedComponent == viewAll) {

                MyApplication.sharedInstance.toggleHeader();
                return true;
            } else if (viewAllLimit != -1 && dataArray.length() <= viewAllLimit && focusedComponent.cellIndex == 0) {
                MyApplication.sharedInstance.toggleHeader();
                return true;
            } else {
                // Left at the first cell with an overflowing row opens the view-all button, unless
                // the service sets ignoreViewAll; a limit of -1 opens it regardless.
                if (!goLeft() && dataArray.length() > 0) {
                    if (viewAllLimit == -1 || dataArray.length() > viewAllLimit && viewAll.getVisibility() == View.VISIBLE && !service.ignoreViewAll) {
                        showViewAll();
                        focusedView.setHidden(YES);

                        if (MyApplication.sharedInstance.isHomeViewActive()) {
                            Utility.instance.stopPlayer();
                        }
                    }
                }
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right from the button returns focus to cell 0 and closes the button, restoring
            // holder's normal offset.
            if (focusedComponent == viewAll) {
                firstCell = (UIComponent) cells.opt(0);
                setFocusedComponentWith(firstCell);
                focusedView.setHidden(false);
                closeViewAll();
                setupFinalValues();
                return true;
            } else if (goRight()) {
                return true;
            }
        }
        return super.handleKeyboardEvent(event);
    }

    /**
     * firstCell is reused as the tracked focused cell, not only the first one, so scrollToIndex
     * reads its cellIndex as the current position.
     */
    public boolean goRight() {
        if (focusIndex < cells.length() - 1) {
            ++focusIndex;
            firstCell = (UIComponent) cells.opt(focusIndex);
            setupFinalValues();
            setFocusedComponentWith(firstCell);
            setupContainerRightWithFocus();
            return true;
        }
        return false;
    }

    /**
     * Moves one cell at a time through goLeft/goRight, so each step reruns setupFinalValues;
     * indexes outside the data array are ignored.
     */
    public void scrollToIndex(int num) {
        if (num < 0 || num >= dataArray.length()) {
            return;
        }
        int index = firstCell.cellIndex;
        int dif = num - index;
        int absDif = Math.abs(dif);
        for (int i = absDif; i > 0; i--) {
            if (dif < 0) {
                goLeft();
            } else {
                goRight();
            }
        }
    }

    public void setupContainerRightWithFocus() {

    }

    public boolean goLeft() {
        if (focusIndex > 0) {
            --focusIndex;
            firstCell = (UIComponent) cells.opt(focusIndex);
            setupFinalValues();
            setFocusedComponentWith(firstCell);
            setupContainerLeftWithFocus();
            return true;
        } else {
            return false;
        }
    }

    public void setupContainerLeftWithFocus() {

    }

    /**
     * A layout array, when set, takes precedence over the service width through each entry's
     * "width" value; without either the width is 0.
     */
    public int getNormalCellWidthAtIndex(int index) {
        int width = 0;
        if (service != null)
            width = service.cellWidth;
        if (layout != null) {
            JSONObject item = layout.optJSONObject(index);
            return item.optInt("width");
        }
        return width;
    }

    public int getFocusedCellWidthAtIndex(int index) {
        int width = 0;
        if (service != null)
            width = service.focusedCellWidth;
        if (layout != null) {
            JSONObject item = layout.optJSONObject(index);
            return item.optInt("focusedWidth");
        }
        return width;
    }

    /**
     * Only the focused index of a focused list can be wide: never while the view-all button has
     * focus, and otherwise only when showFocused is set or the focused item's contentType is
     * CHANNEL.
     */
    public int getCellWidthAtIndex(int index) {
        if (index == focusIndex && focused) {
            if (focusedComponent == viewAll) {
                return getNormalCellWidthAtIndex(index);
            }
            if (showFocused) {
                return getFocusedCellWidthAtIndex(index);
            } else if (focusedComponent != null && focusedComponent.data != null && focusedComponent.data.optString("contentType").equalsIgnoreCase("CHANNEL")) {
                return getFocusedCellWidthAtIndex(index);
            } else {
                return getNormalCellWidthAtIndex(index);
            }
        } else {
            return getNormalCellWidthAtIndex(index);
        }
    }

    /**
     * Without a layout: (n-1)*cellWidth + focusedCellWidth + (n-1)*spacing + marginLeft, so 3
     * items of 200/300 with spacing 20 give 740. With a layout, the last entry's focusedWidth is
     * used instead of its width. An empty layout yields only spacing + marginLeft.
     */
    public int getContentWidth() {
        int width = (dataArray.length() - 1) * cellWidth + focusedCellWidth + spacing * (dataArray.length() - 1) + marginLeft;
        if (layout != null) {
            int sum = 0;
            JSONObject item = new JSONObject();
            for (int i = 0; i < layout.length() - 1; i++) {
                item = layout.optJSONObject(i);
                sum += item.optInt("width") + spacing;
            }
            if (layout.length() > 0) item = layout.optJSONObject(layout.length() - 1);
            sum += item.optInt("focusedWidth") + spacing;
            width = sum + marginLeft;

        }
        return width;
    }

    public void setCellWidth(int width) {
        this.cellWidth = width;
    }

    public void setFocusedCellWidth(int width) {
        this.focusedCellWidth = width;
    }

    /**
     * Returns null as the tag; every tick is forwarded to onEnterFrame.
     */
    public String getTickTag() {
        return null;
    }

    public void onTick() {
        onEnterFrame();
    }
}
