/*
 * Shows a vertical RecyclerView of rows, one per service object in a JSONArray, and moves a
 * selected row index with the D-pad. setServices hands the array to the inner adapter, which
 * builds a 202 dp tall UniverseListRow for each position and binds the service at that position.
 * Key handling first offers the event to the base class. Only unconsumed up and down keys change
 * selectedIndex and smooth-scroll so the target row snaps to the top. After the scroll goes idle,
 * a one-shot listener moves focus to that row.
 */
package com.lanbevio.core.components.universe;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.orbitnow.services.UniverseListService;
import com.lanbevio.core.components.UIComponent;

import org.json.JSONArray;

public class UniverseList extends UIComponent {
    protected RecyclerView listViewRecycler;
    protected RowAdapter listViewAdapter;
    /**
     * Last array passed to setServices; the adapter is given the same reference.
     */
    JSONArray services;
    private LinearLayoutManager layoutManager;
    /**
     * Row index that key handling treats as selected. DOWN only increments it while it is below
     * the item count minus 1, and UP only decrements it while it is above 0.
     */
    int selectedIndex;

    public UniverseList(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context){

        // init creates the adapter and layout manager that setServices, focusIn and
        // handleKeyboardEvent all use.
        listViewRecycler = new RecyclerView(context);

        listViewAdapter = new RowAdapter();

        listViewRecycler.setAdapter(listViewAdapter);

        layoutManager = new LinearLayoutManager(context);

        listViewRecycler.setLayoutManager(layoutManager);

        addView(this.listViewRecycler);

        listViewRecycler.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return super.init(context);
    }

    @Override
    public void focusIn(KeyEvent keyEvent) {
        super.focusIn(keyEvent);

        // Before any row is laid out this is NO_POSITION (-1), findViewByPosition returns null, and
        // focus is left unchanged.
        int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
        UIComponent c = (UIComponent) layoutManager.findViewByPosition(firstVisibleItemPos);
        // Rows come from the adapter as UniverseListRow, a UIComponent, so the cast above holds
        // for any laid-out row.
        if (c != null)
            setFocusedComponentWith(c);
    }

    public void setServices(JSONArray services) {
        this.services = services;
        // The adapter gets the array first, then notifyDataSetChanged runs on the UI thread so the
        // recycler rebinds its rows; getItemCount then reports the new array length.
        listViewAdapter.setDataArray(services);
        runOnUiThread(() -> listViewAdapter.notifyDataSetChanged());
    }

    /**
     * Adapter over a JSONArray of UniverseListService objects, with one UniverseListRow per
     * element.
     */
    public class RowAdapter
            extends RecyclerView.Adapter<RowAdapter.ViewHolder> {

        Integer selectedIndex;

        public JSONArray dataArray = new JSONArray();
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type gets the same row, focusable also in touch mode, full width and a
            // fixed 202 dp high.
            UniverseListRow universeHorizontalList = new UniverseListRow(parent.getContext());
            universeHorizontalList.setFocusable(true);
            universeHorizontalList.setFocusableInTouchMode(true);
            universeHorizontalList.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(202)));
            return new ViewHolder(universeHorizontalList);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // opt returns null past the array end, and setData returns early on null. The cast
            // requires the array to hold UniverseListService objects rather than plain JSON
            // values.
            UniverseListService service = (UniverseListService) dataArray.opt(position);
            holder.rowContent.setData(service);
        }

        @Override
        public int getItemCount() {
            return dataArray.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            UniverseListRow rowContent;

            public ViewHolder(View itemView) {
                super(itemView);
                // onCreateViewHolder always passes a UniverseListRow, so this cast holds for
                // holders made by this adapter.
                rowContent = (UniverseListRow) itemView;
            }

        }

        /**
         * Only replaces the reference; the caller must notify the adapter, as setServices does.
         */
        public void setDataArray(JSONArray dataArray) {
            this.dataArray = dataArray;
        }

        public void setSelected(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent keyEvent) {
        boolean consumed = super.handleKeyboardEvent(keyEvent);
        // Only up and down keys left unconsumed by the base class are handled here; all others
        // return the base result.
        if (!consumed && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
            // SNAP_TO_START aligns the target row with the top of the list instead of scrolling
            // the least distance.
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            // Once scrolling settles, move focus to the row at the selected position
            RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The listener removes itself so it acts once for the key press that added
                        // it.
                        recyclerView.removeOnScrollListener(this);
                        // selectedIndex is read when scrolling ends, so it gives the latest
                        // selection. If that row is not laid out, the lookup yields null and focus
                        // stays where it is.
                        UIComponent c = (UIComponent) layoutManager.findViewByPosition(selectedIndex);
                        if(c != null)
                            setFocusedComponentWith(c);
                    }
                }
            };
            // Example: with 5 rows and selectedIndex 4, DOWN fails this check, nothing scrolls,
            // and the base result (false) is returned.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && selectedIndex < listViewAdapter.getItemCount() - 1) {
                selectedIndex++;
                listViewAdapter.setSelected(selectedIndex);
                smoothScroller.setTargetPosition(selectedIndex);
                listViewRecycler.removeOnScrollListener(mScrollListener);
                listViewRecycler.addOnScrollListener(mScrollListener);
                // Starts the animation; the listener added above moves focus once the scroll
                // settles.
                layoutManager.startSmoothScroll(smoothScroller);
                return true;
            }
            else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && selectedIndex > 0) {
                selectedIndex--;
                listViewAdapter.setSelected(selectedIndex);
                smoothScroller.setTargetPosition(selectedIndex);
                listViewRecycler.removeOnScrollListener(mScrollListener);
                listViewRecycler.addOnScrollListener(mScrollListener);
                layoutManager.startSmoothScroll(smoothScroller);
                return true;
            }
        }
        return consumed;
    }

public void showLoadingAnimation(Boolean showLoading){

}


}
