/*
 * Shows one titled horizontal row of a service's items in a UniverseContentList and acts as that
 * service's delegate. setData stores the service. loadService sets the title and list options,
 * registers the row as delegate and calls loadContent. serviceDidFinishLoading then fills the
 * list, the no-content label and the provider logo. generateLayout gives each item a normal and a
 * focused width from its content type unless the service sets a fixed cell width. recycle clears
 * the loaded flag, so a later loadService runs again.
 */
package com.lanbevio.core.components.universe;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.ServiceDelegate;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;
import com.mivanix.orbitnow.utils.Logger;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UILabel;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniverseListRow extends UIComponent implements ServiceDelegate {

    LinearLayout titleHContainer;
    UIComponent titleHolder;
    UILabel title;
    UIImageView titleLogo;
    UniverseContentList contentList;
    JSONArray mLayout;
    JSONObject data;
    UniverseListService service;
    /**
     * Makes loadService run only once until recycle sets it back to false.
     */
    Boolean serviceLoaded = false;
    /**
     * Empty array handed to the list on recycle.
     */
    JSONArray  emptyArray = new JSONArray();

    public UniverseListRow(Context context) {
        super(context);
    }


    @Override
    public void recycle(){
        super.recycle();
        serviceLoaded = false;
        // The list is emptied before it is recycled, then the service's loading is cancelled and
        // focus is dropped.
        contentList.setDataArray(emptyArray, 0);
        contentList.recycle();
        if(service != null)
            service.cancelLoading();
        // Called with a null event; the list focus and title style are cleared only when no header
        // is showing.
        focusOut(null);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);

        addView(titleHContainer = new LinearLayout(context));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(25));

        // The title container starts 65 dp from the left, the same inset layoutViews gives
        // titleHolder.
        lp.leftMargin = dpToPx(65);
        titleHContainer.setLayoutParams(lp);
        titleHContainer.setOrientation(LinearLayout.HORIZONTAL);


        titleHolder = new UIComponent(context);
        title = new UILabel(context);
        titleLogo = new UIImageView(context);
        // The logo is 50 by 22 dp with a 10 dp gap, placed after the title because both go into
        // the horizontal container in that order.
        lp = new FrameLayout.LayoutParams(dpToPx(50), dpToPx(22));
        lp.leftMargin = dpToPx(10);
        titleLogo.setLayoutParams(lp);
        titleHContainer.addView(title);
        titleHContainer.addView(titleLogo);
        // Unfocused title style in orbit_white; focusIn switches to 14 and #6ab6ff, and
        // focusTitleOut restores this.
        applyFont(title.getLabel(), 13, 15, getColor("orbit_white"));
        title.setTextAlign("center");

        titleLogo.setBackgroundSize("cover");

        // The list must exist before its fields are set and before layoutViews sizes it; a
        // subclass can override createUniverseContentList to supply another list.
        createUniverseContentList();
        // Default of nine visible cells; loadService resets it and uses 10 for CHANNEL services.
        contentList.numberOfVisibleCells = 9;
        contentList.isMoveFocus = true;

        contentList.cellRendererClass = "UniverseContentCell";
        contentList.spacing = dpToPx(15);
        contentList.viewAllDelegate = this;
        addView(contentList);
        layoutViews();
        setFocusable(true);

        // An x scale of -1 mirrors each view horizontally in right-to-left mode, and 1 leaves it
        // as is.
        titleHolder.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
        title.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
        contentList.noContentAvailable.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
        contentList.noContentAvailable.setTextGravity(MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START);
        titleLogo.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
        return this;
    }

    public void createUniverseContentList() {
        contentList = new UniverseContentList(mContext);
    }

    @Override
    protected void layoutViews() {
        super.layoutViews();
        titleHolder.setFrame_2(dpToPx(65), 0, getFrameWidth() - dpToPx(65), dpToPx(25));
        // The list starts 33 dp down, below the 25 dp title band, spans the screen width and is
        // 148 dp tall.
        contentList.setFrameEx(0, dpToPx(33), getScreenWidth(), dpToPx(148));
    }

    public void setupTitleValue(JSONObject object) {
        title.setText(localize(object.optString("id")));
    }

    @Override
    public void serviceDidFinishLoading() {
        // A service must already be set, since it is read here before the null check below.
        if (service.noContentAvailable != null)
            contentList.noContentAvailable.setText(localize(service.noContentAvailable));
        else
            contentList.noContentAvailable.setText(localize("no_content_available"));

        // The list is cleared first, so it stays empty when the data is missing or the service id
        // does not match this row's data.
        contentList.setDataArray(new JSONArray(), 0);
        if (service != null && service.dataArray != null) {
            // Results are applied only when the service id equals this row's data id, ignoring
            // case.
            if (service.id.equalsIgnoreCase(data.optString("id"))) {
                generateLayout();
                if(service.cellWidth != 0) {
                    contentList.setCellWidth(service.cellWidth);
                }
                if(service.focusedCellWidth != 0) {
                    contentList.setFocusedCellWidth(service.focusedCellWidth);
                }
                contentList.layout = mLayout;
                contentList.service = service;
                // View-all is hidden only for the whats_new id, compared case-sensitively.
                if (service.id.equals("whats_new")) {
                    contentList.setHideViewAll(true);

                }else{
                    contentList.setHideViewAll(false);
                }
                contentList.setDataArray(service.dataArray, 0);
                if (service.dataArray.length() > 0) {
                    contentList.noContentAvailable.setHidden(YES);
                } else {
                    contentList.noContentAvailable.setHidden(NO);
                }
            }
        }
        else {
            contentList.noContentAvailable.setHidden(NO);
        }

        // The provider logo is refreshed whether or not data arrived.
        loadProviderLogo();
    }

    @Override
    public void serviceDataUpdate(JSONObject jsonObject) {

    }

    @Override
    public void serviceDataUpdate() {

        // Rebuilds the width layout from the service's current data and hands it to the list,
        // without resetting the list's items.
        generateLayout();

        contentList.layout = mLayout;
    }

    @Override
    public void serviceWillStartLoading() {

    }

    // Builds per-cell widths from content types unless the service defines a fixed cell width
    public void generateLayout() {
        Logger.d("UniverseListRow", service.name + ":" + service.cellWidth);
        if (service.cellWidth != 0) {
            // A focused width of 0 means unset, and the list's current focused width is kept.
            if (service.focusedCellWidth != 0)
                contentList.setFocusedCellWidth(service.focusedCellWidth);
            contentList.setCellWidth(service.cellWidth);
            // A null layout leaves the list on the fixed width set above.
            mLayout = null;
            return;

        } else {

            mLayout = new JSONArray();
            JSONArray dataArray = service.dataArray;

            if(dataArray.length() == 0)
                Logger.d("UniverseListRow", "empty dataArray");

            for (int i = 0; i < dataArray.length(); i++) {

                // optJSONObject returns null for a non-object entry; the lines below require every
                // entry to be an object.
                JSONObject obj = dataArray.optJSONObject(i);
                JSONObject o = new JSONObject();
                String contentType = obj.optString("contentType");
                // Widths in dp: VOD with vodType "0" and a parentVodId gets 205, any other VOD
                // gets 92, ARTIST, CONCERT and VIDEO_CLIP get 92, and every other type gets 205.
                // Every item focuses to 264.
                if (contentType.equalsIgnoreCase("VOD")) {
                    if (obj.optString("vodType").equalsIgnoreCase("0")) {
                        if (obj.has("parentVodId")) {
                            JSONHelper.put(o, "width", dpToPx(205));
                            JSONHelper.put(o, "focusedWidth", dpToPx(264));
                            // Entries are appended in data order, so layout entry i describes item
                            // i.
                            JSONHelper.put(mLayout, o);
                        } else {
                            JSONHelper.put(o, "width", dpToPx(92));
                            JSONHelper.put(o, "focusedWidth", dpToPx(264));
                            JSONHelper.put(mLayout, o);
                        }

                    } else {
                        JSONHelper.put(o, "width", dpToPx(92));
                        JSONHelper.put(o, "focusedWidth", dpToPx(264));
                        JSONHelper.put(mLayout, o);
                    }

                } else if (contentType.equalsIgnoreCase("ARTIST")
                        || contentType.equalsIgnoreCase("CONCERT")
                        || contentType.equalsIgnoreCase("VIDEO_CLIP")) {
                    JSONHelper.put(o, "width", dpToPx(92));
                    JSONHelper.put(o, "focusedWidth", dpToPx(264));
                    JSONHelper.put(mLayout, o);

                } else {
                    JSONHelper.put(o, "width", dpToPx(205));
                    JSONHelper.put(o, "focusedWidth", dpToPx(264));
                    JSONHelper.put(mLayout, o);

                }

            }
        }
    }

    @Override
    public void focusIn(KeyEvent keyEvent) {
        super.focusIn(keyEvent);
        // Focus on the row passes on to its content list, and the title takes the focused style.
        setFocusedComponentWith(contentList);
        applyFont(title.getLabel(), 14, 15, Tools.parseColor("#6ab6ff"));

        // The last_chance service is asked to load its content again every time the row gains
        // focus.
        if(service != null && service.id.equalsIgnoreCase("last_chance"))
            service.loadContent();
    }

    @Override
    public void focusOut(KeyEvent keyEvent) {
        super.focusOut(keyEvent);
        // While a header is showing, the list keeps its focus and the title keeps its highlight.
        if (!MyApplication.sharedInstance.showingHeader) {
            contentList.focusOut(keyEvent);
            setFocusedComponentWith(null);

            focusTitleOut();
        }
    }

    public void focusTitleOut() {
        applyFont(title.getLabel(), 13, 15, getColor("orbit_white"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d("UniverseRow","onDetachedFromWindow");

    }

    public void setData(UniverseListService service) {
        // A null service is ignored and the row keeps its previous data.
        if(service ==null)
            return;
        data = service.getData();
        this.service = service;
        // The list stays empty until serviceDidFinishLoading fills it.
        contentList.setDataArray(new JSONArray(), 0);
    }

    // Shows the title logo of the first non-default provider that has one
    protected void loadProviderLogo(){
        JSONArray  providers = service.providers;
        String logoUrl = null;
        if(providers != null && providers.length() > 0) {
            JSONObject jo = null;
            for (int i = 0; i < providers.length(); i++) {
                jo = providers.optJSONObject(i);
                // Default providers are skipped. A provider with no titleLogo gives an empty
                // string from optString, so the search moves on to the next one.
                if(jo != null && !jo.optBoolean("isDefault")) {
                    logoUrl = jo.optString("titleLogo");
                    if(!logoUrl.isEmpty())
                        break;
                }
            }
            // When every provider is default, logoUrl stays null and the logo is unloaded.
            if(logoUrl != null && !logoUrl.isEmpty()) {
                titleLogo.loadUrl(logoUrl);
            }else{
                titleLogo.unload();
            }
        }else{
            titleLogo.unload();
        }
    }

    public void loadService() {
        if(serviceLoaded)
            return;
        serviceLoaded = true;
        if(service != null)
            service.cancelLoading();
        // When this row's data already matches the service id, serviceDidFinishLoading shows the
        // current results at once. The delegate is cleared here and set again below before
        // loadContent.
        if(service != null && service.id.equalsIgnoreCase(data.optString("id"))) {
            service.cancelLoading();
            serviceDidFinishLoading();
            service.delegate = null;
        }
        String name = null;
        // Title source order: service.name, then the name in the data when localization is set,
        // else the localized id. An empty result leaves the title unchanged.
        if(!Tools.isNullOrEmpty(service.name))
            name = service.name;
        else if(service.localization != null)
            name = Tools.get(service.getData(), "name");
        else
            name = localize(service.id);
        if(!Tools.isNullOrEmpty(name)){
            title.setText(name);
        }
        contentList.numberOfVisibleCells = 9;
        if(service != null) {

            contentList.contentLeftAlignment = service.contentLeftAlignment;
            if(service.cellRendererClass != null)
                contentList.cellRendererClass = service.cellRendererClass;
            // CHANNEL services show 10 cells instead of 9.
            if(!Tools.isNullOrEmpty(service.type) && service.type.equalsIgnoreCase("CHANNEL"))
                contentList.numberOfVisibleCells = 10;
            service.delegate = this;
            service.loadContent();
        }
    }

    public void onViewAll() {
        Logger.d("MLA", "open matrix in webview");
        Utility.instance.onViewAll(service, service.cellWidth, contentList.getFrameHeight());
    }

    public void scrollToIndex(int idx){
        // An out-of-range idx does nothing. Otherwise the list steps one cell at a time from
        // firstCell's index; for example, firstCell 2 and idx 5 call goRight three times.
        if(idx >= 0 && idx < contentList.dataArray.length()) {
            int scrollCount = Math.abs(idx - contentList.firstCell.cellIndex);
            int direction = (idx - contentList.firstCell.cellIndex < 0) ? -1 : 1;
            for (int i = scrollCount; i > 0; i--) {
                if (direction < 0)
                    contentList.goLeft();
                else
                    contentList.goRight();
            }
        }
    }

    public int getFocusedCellIndex(){
        UIComponent cmp = contentList.getFocusedComponent();
        if(cmp != null){
            return cmp.cellIndex;
        }
        // Returns 0 when nothing in the list has focus, the same value as the first cell.
        return 0;
    }

    public void animateContentList() {
    }
}
