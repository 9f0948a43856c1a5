/*
 * Lays out one UniverseListRow per service as positioned frames inside a plain container.
 * Scrolling works by animating each row's y so that the selected row sits at the top. setServices
 * rebuilds every row, and updateServices merges a new array position by position. D-pad up and
 * down, scrollToTop and scrollToIndex change selectedIndex and call updateFocus. updateFocus
 * focuses the selected row, sets each row's start and target y, loads or recycles rows by
 * distance, and starts the animator, whose frames run renderAnimation. The static animationStarted
 * flag shows whether that animator is running.
 */
package com.lanbevio.core.components.universe;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;
import com.lanbevio.core.components.UIComponent;

import java.util.ArrayList;

import org.json.JSONArray;

public class UniverseListEx extends UIComponent {

    /**
     * Static, so it is shared by every instance. It is set true on animation start and false on
     * end or cancel.
     */
    public static boolean animationStarted = false;
    protected UIComponent listView;
    protected int selectedIndex;
    protected UIComponent lastRow;
    /**
     * rows keeps the rows in display order, with list position matching service position.
     */
    protected ArrayList<UIComponent> rows, recycler;
    /**
     * Height of every row in pixels; in updateFocus, row i targets (i - selectedIndex) *
     * rowHeight.
     */
    protected int rowHeight = dpToPx(202);

    public UniverseListEx(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        recycler = new ArrayList<UIComponent>();
        rows = new ArrayList<UIComponent>();

        listView = new UIComponent(context);
        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addSubView(listView);

        // The animator is used right after setupAnimator, so that call has to come first.
        setupAnimator();
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animationStarted = true;
                // The cast expects the focused component to be a row, which holds when focus was
                // set from rows by focusIn or updateFocus.
                UniverseListRow ur = (UniverseListRow) focusedComponent;
                ur.contentList.setupFinalValues();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationStarted = false;
                if (focusedComponent != null) {
                    UniverseListRow ur = (UniverseListRow) focusedComponent;
                    ur.contentList.setupFinalValues();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationStarted = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return this;
    }

    JSONArray services;

    @Override
    public void focusIn(KeyEvent keyEvent) {
        super.focusIn(keyEvent);

        // Focus goes to row 0, not to selectedIndex, so re-entering the list lands on the first
        // row while selectedIndex keeps its old value.
        if (rows != null && rows.size() > 0) {
            UIComponent r = rows.get(0);
            if (r != null)
                setFocusedComponentWith(r);
        }
    }

    @Override
    public void focusOut(KeyEvent keyEvent) {
        super.focusOut(keyEvent);
        // Leaving the list calls stopPipPlayer on the shared Utility instance.
        Utility.instance.stopPipPlayer();
    }

    @Override
    protected void renderAnimation(int ratio) {
        super.renderAnimation(ratio);

        for (int i = 0; i < rows.size(); i++) {
            UIComponent v = rows.get(i);
            // ratio is used as a percentage with integer division. Example: startY 404, finalY 202
            // and ratio 50 give 404 + (-202 * 50 / 100) = 303.
            v.setFrame_2(0, v.startY + (v.finalY - v.startY) * ratio / 100, getScreenWidth(), v.getFrameHeight());
        }
    }

    public boolean isCellVisible(UIComponent cell) {
        if (cell != null && cell.isShown()) {
            Rect rect = new Rect();
            cell.getGlobalVisibleRect(rect);
            // A cell counts as visible only when its top plus its full height is above the screen
            // height, so a partly shown cell returns false.
            if (rect.top + cell.getFrameHeight() < getScreenHeight()) {
                return true;
            }
        }

        return false;
    }

    protected void updateFocus() {
        // An out-of-range selectedIndex, such as -1 or a value past the last row, makes this
        // method do nothing.
        if (rows != null && rows.size() > selectedIndex && selectedIndex >= 0) {
            UIComponent ur = rows.get(selectedIndex);
            if (ur != null)
                setFocusedComponentWith(ur);

            // When the last row is selected and already fully on screen, focus moves but the rows
            // are neither re-laid out nor animated.
            if (rows.size() - 1 == selectedIndex) {
                if (isCellVisible(ur))
                    return;
            }

            // Rows near the selection get loaded, distant ones get recycled
            for (int i = 0; i < rows.size(); i++) {
                UniverseListRow row = (UniverseListRow) rows.get(i);
                row.startY = row.getFrameY();
                // Example: with selectedIndex 2 and a row height of 202 dp, row 0 targets -404 dp,
                // row 2 targets 0 and row 3 targets 202 dp, so the selected row animates to the
                // top.
                row.finalY = (i - selectedIndex) * rowHeight;
                // Distance is measured by cellIndex. Rows 3 to 5 away are neither loaded nor
                // recycled and keep their current state.
                if (Math.abs(selectedIndex - row.cellIndex) < 3) {
                    row.loadService();
                } else if (Math.abs(selectedIndex - row.cellIndex) >= 6) {
                    row.recycle();

                }
            }

            animator.start();
        }


    }

    public void setServices(JSONArray services) {
        this.services = services;
        // Reset to 0 so the loop below loads only rows 0, 1 and 2 at once.
        selectedIndex = 0;
        runOnUiThread(() -> {
            // Existing rows are recycled and detached before new ones are built.
            recycle();
            for(int i = 0; i<services.length(); i++){
                UniverseListRow row = new UniverseListRow(getContext());
                // Each row starts at i * rowHeight, full width and one row high, before any
                // animation.
                row.setFrame_2(0, i * rowHeight, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
                rows.add(row);
                listView.addView(row);
                row.setData((UniverseListService) services.opt(i));
                row.cellIndex = i;
                // Rows further away load later, when updateFocus brings the selection within two
                // rows.
                if (Math.abs(selectedIndex - row.cellIndex) < 3)
                    row.loadService();
            }
        });
    }

    /**
     * Compares ids position by position. A new id is inserted as a new row at i, while a matching
     * id keeps its row and updates its index; an index past the old list's end is a new row.
     */
    public void updateServices(JSONArray services) {
        runOnUiThread(() -> {
            for(int i = 0; i< services.length(); i++){
                UniverseListService service = (UniverseListService) services.opt(i);
                // A null at i means the old array is shorter; otherwise ids are compared ignoring
                // case.
                if(this.services.opt(i) == null || !((UniverseListService)this.services.opt(i)).id.equalsIgnoreCase(service.id)){
                    // Past the old end the service is appended; within it, putAtIndex places it at
                    // i and its result becomes the stored array.
                    this.services = i < this.services.length() ? JSONHelper.putAtIndex(this.services, service, i) : this.services.put(service);
                    UniverseListRow row = new UniverseListRow(getContext());
                    row.setFrame_2(0, i * rowHeight, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
                    // Inserting shifts later rows up one list index; their cellIndex is updated
                    // only when a later position matches their id.
                    rows.add(i, row);
                    listView.addView(row);
                    row.setData(service);
                    row.cellIndex = i;
                    // Only a new row directly below the selection loads at once, and updateFocus
                    // then re-lays out and animates all rows.
                    if (selectedIndex + 1 == row.cellIndex) {
                        row.loadService();
                        updateFocus();
                    }
                }else{
                    UniverseListRow row = (UniverseListRow) rows.get(i);
                    row.cellIndex = i;
                    // If this row holds focus, selectedIndex follows it to its new position.
                    if(row.isFocused())
                        selectedIndex = i;
                    rows.set(i, row);
                }
            }
        });

    }

    @Override
    public void recycle() {
        runOnUiThread(()-> {
            // Each row is recycled and detached, then rows is replaced with a new empty list.
            for (int i = 0; i < rows.size(); i++) {
                UIComponent cmp = rows.get(i);
                cmp.recycle();
                cmp.removeFromParent();
            }
            rows = new ArrayList<UIComponent>();
        });
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent keyEvent) {

        boolean consumed = super.handleKeyboardEvent(keyEvent);
        if (consumed == false && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {

            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (rows != null && !rows.isEmpty()) {
                    // lastRow records the row being left before the index moves.
                    if (rows.size() > selectedIndex)
                        lastRow = rows.get(selectedIndex);
                }
                selectedIndex++;
                // Example: with 4 rows at index 3, DOWN makes 4, clamps back to 3, and the key is
                // still consumed. With no rows the index becomes -1 and updateFocus does nothing.
                if (selectedIndex > rows.size() - 1) {
                    selectedIndex = rows.size() - 1;
                }
                updateFocus();
                return true;

            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // At index 0 UP is not handled here, so the base result (false) is returned.
                if (selectedIndex > 0) {
                    if (rows != null && !rows.isEmpty()) {
                        if (rows.size() > selectedIndex)
                            lastRow = rows.get(selectedIndex);
                    }
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    updateFocus();
                    return true;
                }
            }

        }
        return consumed;
    }

    public void scrollToTop(){
        selectedIndex = 0;

        updateFocus();
    }

    public void scrollToIndex(int idx) {
        // idx is not range-checked; updateFocus ignores out-of-range values, but selectedIndex
        // keeps them.
        selectedIndex = idx;

        updateFocus();
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    public UniverseListRow getFocusedRow() {
        if (focusedComponent != null) {
            // The cast expects focus to be one of the rows.
            return (UniverseListRow) focusedComponent;
        }
        return null;
    }
}
