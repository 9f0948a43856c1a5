/*
 * Drives a TV-style video-on-demand screen built as a vertical stack: a section menu, a genre
 * submenu, a divider, a horizontal service list and a five-column content grid. When the view
 * appears, viewWillAppear loads providers and then typologies, fills the menu with sections, and
 * fills the submenu with the first section's rows headed by an "All" entry. Selecting a menu
 * section runs the menu delegate, which either lists every provider or shows the submenu.
 * Selecting a submenu entry runs the submenu delegate, which rebuilds the service list or fills
 * the grid from a content id list. handleKeyboardEvent moves focus among these parts, and the
 * delegates record the selected section and subsection for initMenuServices and getSubMenuData to
 * read later.
 */
package com.mivanix.orbitnow.views.home;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.services.home.VodService;
import com.mivanix.orbitnow.views.components.MenuView;
import com.mivanix.orbitnow.views.components.UIMatrixListView;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.universe.UniverseListEx;
import com.lanbevio.core.components.universe.UniverseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodView extends UniverseView
{
    /**
     * Added as a child before super.init, so it is drawn beneath any views added after it.
     */
    UIImageView background;
    private LinearLayout holder;

    private MenuView menuView;
    private MenuView submenuView;
    private UIComponent borderBottom;
    private UIImageView arrowUpIcon;
    UIMatrixListView matrixList;
    /**
     * Set by the menu delegate and read by initMenuServices, which dereferences it, so that method
     * needs a section to have been selected first.
     */
    private JSONObject selectedSectionData;
    /**
     * Set by the submenu delegate; getSubMenuData dereferences it without a null check.
     */
    private JSONObject selectedSubSectionData;
    /**
     * Reset to an empty array whenever the "All" submenu entry is selected.
     */
    private JSONArray subServices;

    public VodView(Context context) {
        super(context);
    }

    protected UIComponent init(Context context) {
        this.addView(this.background = new UIImageView(this.getContext()));
        this.background.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        super.init(context);
        this.firebaseLocation = "2";
        return this;
    }

    protected void createSubViews() {
        // Children are stacked in the order they are added below: menu, submenu, divider, service
        // list, grid.
        this.addView(this.holder = new LinearLayout(this.getContext()));
        FrameLayout.LayoutParams holderParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        holderParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.holder.setLayoutParams(holderParams);
        this.holder.setOrientation(LinearLayout.VERTICAL);
        this.holder.setGravity(Gravity.CENTER_HORIZONTAL);
        this.holder.addView(this.menuView = new MenuView(this.getContext()));
        this.menuView.cellRendererClass = "VODMatrixFilterCell";
        int menuCellMargin = this.dpToPx(10);
        this.menuView.cellMarginLeft = menuCellMargin;
        this.menuView.cellMarginRight = menuCellMargin;
        // The menu starts empty and receives its sections in viewWillAppear.
        this.menuView.setData(new JSONArray());
        LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menuLayoutParams.setMargins(0, this.dpToPx(15), 0, 0);
        menuLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.menuView.setLayoutParams(menuLayoutParams);
        // Runs for the menu when its selection changes. It re-applies focus to the menu and its
        // focused cell, records the selected section, and then either lists providers or shows the
        // submenu.
        this.menuView.mDelegate = () -> {
            this.menuView.focusIn(null);
            if (this.menuView.focusedComponent != null) {
                this.menuView.focusedComponent.focusIn(null);
            }

            this.selectedSectionData = this.menuView.getSelectedData();
            if (this.selectedSectionData == null) {
                return;
            }
            String categoryId = this.selectedSectionData.optString("categoryId");
            // The "providers" section lists every provider as a service
            if (categoryId.equalsIgnoreCase("-1")) {
                // Replaces the shared services array with one PROVIDER service per provider,
                // taking id and name from categoryId and categoryName; for example, three
                // providers give three services.
                services = new JSONArray();
                JSONArray providers = BackendProxy.getInstance().mCategoryManager.providers;

                for(int i = 0; i < providers.length(); ++i) {
                    JSONObject provider = providers.optJSONObject(i);
                    VodService service = new VodService();
                    service.id = provider.optString("categoryId");
                    service.provider = provider;
                    service.name = provider.optString("categoryName");
                    service.type = "PROVIDER";
                    services.put(service);
                }

                this.list.setServices(services);
                // The provider section has no genre rows, so the submenu is hidden while providers
                // are listed.
                this.hideSubmenuView(YES);
            } else {
                // The submenu's entries are filled by the center-key handler in
                // handleKeyboardEvent, not here.
                this.hideSubmenuView(NO);
            }

        };
        this.submenuView = new MenuView(this.getContext());
        this.submenuView.cellRendererClass = "SubVODMatrixFilterCell";
        int submenuCellMargin = this.dpToPx(15);
        this.submenuView.cellMarginLeft = submenuCellMargin;
        this.submenuView.cellMarginRight = submenuCellMargin;
        this.holder.addView(this.submenuView);
        LinearLayout.LayoutParams submenuViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        submenuViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        submenuViewParams.setMargins(0, this.dpToPx(6), 0, 0);
        this.submenuView.setLayoutParams(submenuViewParams);
        // Every selection first points down-navigation at the service list and hides and empties
        // the grid, so each branch below starts from list mode and only the id-list branch
        // switches to the grid.
        this.submenuView.mDelegate = () -> {
            this.submenuView.downNeighbor = this.list;
            this.matrixList.setVisibilityGone(YES);
            this.matrixList.setDataArray(new JSONArray());
            this.selectedSubSectionData = this.submenuView.getSelectedData();
            if (this.selectedSubSectionData == null) {
                return;
            }
            String categoryId = this.selectedSubSectionData.optString("categoryId");
            // "-1" marks the "All" entry placed at the head of the submenu, so every row of the
            // selected section is turned into a service.
            if (categoryId.equalsIgnoreCase("-1")) {
                this.subServices = new JSONArray();
                this.initMenuServices();
            } else {
                // The list stays hidden while initServices regenerates services and is shown again
                // before the new ones are added.
                this.list.setVisibilityGone(YES);
                JSONArray subGenres = this.selectedSubSectionData.optJSONArray("subGenres");
                this.initServices();
                this.list.setVisibilityGone(NO);
                JSONArray listIds = this.selectedSubSectionData.optJSONArray("list");
                int i;
                JSONObject genre;
                VodService service;
                // Sub-genres take precedence over a plain id list. Each sub-genre becomes a
                // service whose name comes from the category manager's genre, and the entry's own
                // name is used only when that lookup yields null.
                if (subGenres != null && subGenres.length() > 0) {
                    for(i = 0; i < subGenres.length(); ++i) {
                        genre = subGenres.optJSONObject(i);
                        service = new VodService();
                        service.idList = genre.optJSONArray("list");
                        service.localization = genre.optJSONArray("localization");
                        service.id = genre.optString("id");
                        service.genre = BackendProxy.getInstance().mCategoryManager.getGenre(genre.optString("id"));
                        service.name = Tools.get(service.genre, "name", "");
                        if (service.name == null) {
                            service.name = Tools.get(genre, "name", "");
                            service.title = Tools.get(genre, "name", "");
                        }

                        services.put(service);
                    }

                    this.list.setServices(services);
                } else if (listIds != null && listIds.length() > 0) {
                    // A subsection with only an id list shows the grid in place of the list and
                    // makes the grid the submenu's down neighbor.
                    this.matrixList.setVisibilityGone(NO);
                    this.list.setVisibilityGone(YES);
                    this.submenuView.downNeighbor = this.matrixList;
                    service = new VodService();
                    service.id = categoryId;
                    service.provider = this.selectedSubSectionData;
                    service.name = this.selectedSubSectionData.optString("categoryName");
                    service.type = "PROVIDER";
                    services.put(service);
                    JSONArray contentIds = this.selectedSubSectionData.optJSONArray("list");
                    JSONArray cachedContents = new JSONArray();
                    JSONObject currentContents = new JSONObject();
                    JSONArray ids = new JSONArray();
                    // Take cached contents directly, collect the rest to load
                    if (contentIds != null) {
                        // Splits ids into cached and pending. For example, with ids [a, b, c] and
                        // only b cached, b goes into currentContents and cachedContents, while a
                        // and c are queued for loading.
                        for(i = 0; i < contentIds.length(); ++i) {
                            String id = contentIds.optString(i);
                            if (BackendProxy.getInstance().mContentManager.vodContentsCache != null && BackendProxy.getInstance().mContentManager.vodContentsCache.has(id)) {
                                JSONObject cacheContent = BackendProxy.getInstance().mContentManager.vodContentsCache.optJSONObject(id);
                                JSONHelper.put(currentContents, id, cacheContent);
                                cachedContents.put(cacheContent);
                            } else {
                                ids.put(id);
                            }
                        }
                    }

                    // Only ids missing from the cache are requested, sent as {"id": [...]}.
                    if (ids.length() > 0) {
                        JSONObject payload = new JSONObject();
                        JSONHelper.put(payload, "id", ids);
                        BackendProxy.getInstance().mContentManager.loadContentDetailsList(payload, (response) -> {
                            // A retcode of 0 counts as success; on any other response the grid
                            // keeps the empty array set at the start of the delegate.
                            if (response != null && response.optInt("retcode") == 0) {
                                JSONArray orderedContents = new JSONArray();
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    JSONArray list = data.optJSONArray("list");
                                    Tools.concatArray(new JSONArray[]{cachedContents, list});
                                    if (list != null) {
                                        // Loaded items are keyed by ContentModel.getStaticId so
                                        // they can be looked up by the section's ids in the
                                        // ordering step below.
                                        for(int j = 0; j < list.length(); ++j) {
                                            JSONObject content = list.optJSONObject(j);
                                            String cid = ContentModel.getStaticId(content);
                                            JSONHelper.put(currentContents, cid, content);
                                        }
                                    }

                                    // Keep the order of the section's id list
                                    if (contentIds != null) {
                                        // For ids [a, b, c] with a and c loaded and b cached, the
                                        // result is [a, b, c]; an id found in neither place is
                                        // dropped.
                                        for(int x = 0; x < contentIds.length(); ++x) {
                                            String id = contentIds.optString(x);
                                            if (currentContents.has(id)) {
                                                JSONHelper.put(orderedContents, currentContents.optJSONObject(id));
                                            }
                                        }
                                    }
                                }

                                this.matrixList.setDataArray(orderedContents);
                            }
                        });
                    } else {
                        // Everything was cached, and cachedContents was filled in the order of the
                        // section's id list.
                        this.matrixList.setDataArray(cachedContents);
                    }
                }
            }

        };
        // One-dp divider between the menus and the content area.
        this.borderBottom = new UIComponent(this.getContext());
        LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.dpToPx(1));
        this.holder.addView(this.borderBottom);
        this.borderBottom.setBackgroundColor(Tools.parseColor("#6ab6ff"));
        this.borderBottom.setLayoutParams(borderParams);
        this.list = new UniverseListEx(this.getContext());
        this.holder.addView(this.list);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listParams.setMargins(0, this.dpToPx(15), 0, this.dpToPx(6));
        this.list.setLayoutParams(listParams);
        this.matrixList = new UIMatrixListView(this.getContext());
        this.holder.addView(this.matrixList);
        LinearLayout.LayoutParams marixListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        marixListParams.setMargins(0, this.dpToPx(15), 0, this.dpToPx(6));
        this.matrixList.setLayoutParams(marixListParams);
        // Grid geometry: cells of 150 by 220 dp in five columns, 35 dp apart.
        this.matrixList.innerCellWidth = this.dpToPx(150);
        this.matrixList.innerCellHeight = this.dpToPx(220);
        this.matrixList.numberOfColumns = 5;
        this.matrixList.spacing = this.dpToPx(35);
        // Hidden by default; only the id-list branch of the submenu delegate makes it visible.
        this.matrixList.setVisibilityGone(YES);
        // Builds the vertical chain menu, submenu, then list, with the grid also leading back up
        // to the submenu; the submenu delegate switches the submenu's down neighbor between list
        // and grid.
        this.menuView.defineNeighbors(null, null, null, this.submenuView);
        this.submenuView.defineNeighbors(null, null, this.menuView, this.list);
        this.list.defineNeighbors(null, null, this.submenuView, null);
        this.matrixList.defineNeighbors(null, null, this.submenuView, null);
    }

    /**
     * Returns {categoryId, genreName} for the selected subsection, with the name taken from the
     * "en" entry of its localization array and null as the fallback.
     */
    public JSONObject getSubMenuData() {
        JSONObject data = new JSONObject();
        String categoryId = this.selectedSubSectionData.optString("categoryId");
        String categoryName = Tools.getLangLocalization(this.selectedSubSectionData.optJSONArray("localization"), "name", "en", null);

        try {
            data.put("categoryId", categoryId);
            data.put("genreName", categoryName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * True removes the submenu from the layout, and false brings it back.
     */
    public void hideSubmenuView(boolean value) {
        this.submenuView.setVisibilityGone(value);
    }

    /**
     * Swaps the submenu's top margin only when menu visibility actually changes: 15 dp while the
     * menu is gone, so the submenu takes the menu's place and gap, and 6 dp below a visible menu.
     */
    public void hideMenuView(boolean value) {
        if (value != this.menuView.isHidden()) {
            LinearLayout.LayoutParams submenuViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int topMargin = value ? this.dpToPx(15) : this.dpToPx(6);
            submenuViewParams.setMargins(0, topMargin, 0, 0);
            this.submenuView.setLayoutParams(submenuViewParams);
        }

        this.menuView.setVisibilityGone(value);
    }

    /**
     * Only a non-animated appearance resets focus and reloads menus; the background is refreshed
     * every time.
     */
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        if (!animated) {
            this.hideMenuView(NO);
            this.setFocusedComponentWith(this.menuView);
            this.menuView.updateScrollPosition();
            // Typologies are requested only inside the providers callback, so the provider count
            // check below runs after that load returns.
            BackendProxy.getInstance().mCategoryManager.loadProvidersAndTypologies((providersResponse) -> {
                BackendProxy.getInstance().mCategoryManager.loadVodTypologies((response) -> {
                    if (response != null) {
                        JSONArray data = response.optJSONArray("list");
                        JSONArray res = new JSONArray();
                        int i;
                        if (data != null) {
                            for(i = 0; i < data.length(); ++i) {
                                JSONObject content = data.optJSONObject(i);
                                JSONArray genreList = content.optJSONArray("genreList");
                                JSONArray rows = content.optJSONArray("rows");
                                // A typology is kept only if it has a non-empty genreList or rows.
                                // rowsMap flags the categoryIds of rows whose list is non-empty;
                                // for example, rows X with [1, 2] and Y with [] give {X: true}.
                                if (genreList != null && genreList.length() > 0 || rows != null && rows.length() > 0) {
                                    JSONObject rowsMap = new JSONObject();

                                    for(int j = 0; j < (rows != null ? rows.length() : 0); ++j) {
                                        JSONObject row = rows.optJSONObject(j);
                                        JSONArray list = row.optJSONArray("list");
                                        if (list != null && list.length() > 0) {
                                            JSONHelper.put(rowsMap, row.optString("categoryId"), true);
                                        }

                                        JSONHelper.put(content, "rowsMap", rowsMap);
                                    }

                                    res.put(content);
                                }
                            }
                        }

                        // The synthetic providers section is appended last, with categoryId -1,
                        // only when there is more than one provider and the providers flag is on.
                        if (BackendProxy.getInstance().mCategoryManager.providers.length() > 1 && Utility.instance.providersEnabled) {
                            JSONObject provider = new JSONObject();
                            JSONHelper.put(provider, "categoryName", this.localize("providers"));
                            JSONHelper.put(provider, "categoryId", -1);
                            res.put(provider);
                        }

                        this.menuView.setData(res);
                        // The submenu starts with the first section's rows and an "All" entry (-1)
                        // placed ahead of them unless one is already first. If no section was
                        // kept, the submenu gets an empty array.
                        JSONObject firstSectionData = res.optJSONObject(0);
                        JSONArray allGenres = new JSONArray();
                        if (firstSectionData != null) {
                            allGenres = firstSectionData.optJSONArray("rows");
                            JSONObject firstGenre = JSONHelper.getJSONObject(allGenres, 0);
                            if (firstGenre == null || !firstGenre.optString("categoryId").equalsIgnoreCase("-1")) {
                                JSONObject allGenre = new JSONObject();
                                JSONHelper.put(allGenre, "categoryId", -1);
                                JSONHelper.put(allGenre, "categoryName", this.localize("all_text"));
                                allGenres = JSONHelper.unShift(allGenres, allGenre);
                            }
                        }

                        this.submenuView.setData(allGenres);
                    }
                });
            });
        }

        // Under the default theme, a non-empty "background_video" visual hides the image and ends
        // the method; otherwise "background_tv" is used. A custom theme supplies its own
        // "background" asset, and the bundled drawable is the fallback when the chosen image is
        // empty.
        String image = Tools.getDefaultVisual("background_video");
        if (BackendProxy.getInstance().mThemeManager.currentThemeIsDefault) {
            if (!Tools.isNullOrEmpty(image)) {
                this.background.setHidden(YES);
                return;
            }

            image = Tools.getDefaultVisual("background_tv");
        } else {
            image = BackendProxy.getInstance().mThemeManager.getAsset("background");
        }

        if (!Tools.isNullOrEmpty(image)) {
            this.background.setHidden(NO);
            this.background.setImageResource(image);
        } else {
            this.background.setImageResource(R.drawable.background);
        }

    }

    /**
     * Builds one service per row of the selected section; rows that are null or have an empty list
     * are skipped. The genre name is used first, and the row's own name is the fallback when it is
     * null.
     */
    public void initMenuServices() {
        this.list.setVisibilityGone(YES);
        JSONArray rows = this.selectedSectionData.optJSONArray("rows");
        this.initServices();
        this.list.setVisibilityGone(NO);
        if (rows != null) {
            for(int i = 0; i < rows.length(); ++i) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null) {
                    JSONArray listIds = row.optJSONArray("list");
                    if (listIds != null && listIds.length() > 0) {
                        VodService service = new VodService();
                        service.idList = listIds;
                        service.id = row.optString("categoryId");
                        service.localization = row.optJSONArray("localization");
                        service.genre = BackendProxy.getInstance().mCategoryManager.getGenre(service.id);
                        service.name = Tools.get(service.genre, "name", "");
                        if (service.name == null) {
                            row.optString("name");
                            service.name = Tools.get(row, "name", "");
                            service.title = Tools.get(row, "name", "");
                        }

                        services.put(service);
                    }
                }
            }
        }

        this.list.setServices(services);
    }

    /**
     * Calls generateServices with an empty array unless the selected section is the providers
     * entry (-1), whose provider services are left in place.
     */
    public void initServices() {
        JSONObject selectedMenuData = this.menuView.getSelectedData();
        if (selectedMenuData == null) {
            return;
        }

        if (!selectedMenuData.optString("categoryId").equals("-1")) {
            this.generateServices(new JSONArray());
        }

    }

    public boolean handleKeyboardEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Center on the menu selects the focused section and loads its rows, headed by "All",
            // into the submenu at index 0. The scroll update is posted so it runs after the new
            // data is set. Sections with no rows, such as the providers entry, return false.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (this.focusedComponent == this.menuView) {
                    int focusedIndex = this.menuView.focusedComponent.index;
                    this.menuView.setSelectedIndex(focusedIndex);
                    JSONArray rows = this.menuView.getRows(focusedIndex);
                    if (rows == null) {
                        return false;
                    }

                    JSONObject firstGenre = rows.optJSONObject(0);
                    if (firstGenre == null || !firstGenre.optString("categoryId").equalsIgnoreCase("-1")) {
                        JSONObject allGenre = new JSONObject();
                        // Stored as the string "-1" here but as the integer -1 in viewWillAppear;
                        // optString yields "-1" for both, so the checks on categoryId match either
                        // way.
                        JSONHelper.put(allGenre, "categoryId", "-1");
                        JSONHelper.put(allGenre, "categoryName", this.localize("all_text"));
                        rows = JSONHelper.unshift(rows, allGenre);
                    }

                    this.submenuView.setData(rows, 0);
                    this.post(() -> {
                        this.submenuView.updateScrollPosition();
                    });
                } else if (this.focusedComponent == this.submenuView) {
                    // Center on the submenu selects the focused entry, which runs the submenu
                    // delegate, and then re-applies focus to the submenu and its cell.
                    int focusedIndex = this.submenuView.focusedComponent.index;
                    this.submenuView.setSelectedIndex(focusedIndex);
                    this.submenuView.focusIn(null);
                    if (this.submenuView.focusedComponent != null) {
                        this.submenuView.focusedComponent.focusIn(null);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up from the submenu brings the menu back, and up from the first cell of the
                // service list moves focus to the submenu and consumes the key.
                if (this.focusedComponent == this.submenuView) {
                    this.hideMenuView(NO);
                } else if (this.focusedComponent == this.list && this.list.focusedComponent != null && this.list.focusedComponent.cellIndex == 0) {
                    this.setFocusedComponentWith(this.submenuView);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Moving down from the menu to a visible submenu hides the menu to give the
                // content more room.
                if (this.focusedComponent == this.menuView && !this.submenuView.isHidden()) {
                    this.hideMenuView(YES);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back steps outward one level at a time and is always consumed. From the list or
                // grid, it first returns to the first cell when not already there, then moves to
                // the submenu if visible, otherwise to the menu.
                if (this.focusedComponent == this.menuView) {
                    MyApplication.sharedInstance.toggleHeader();
                } else if (this.focusedComponent == this.submenuView) {
                    this.hideMenuView(NO);
                    this.setFocusedComponentWith(this.menuView);
                } else if (this.focusedComponent == this.list) {
                    if (this.list.getFocusedComponent() != null && this.list.getFocusedComponent().cellIndex > 0) {
                        this.list.scrollToTop();
                    } else if (!this.submenuView.isHidden()) {
                        this.setFocusedComponentWith(this.submenuView);
                    } else if (!this.menuView.isHidden()) {
                        this.setFocusedComponentWith(this.menuView);
                    }
                } else if (this.focusedComponent == this.matrixList) {
                    if (this.matrixList.focusedComponent != null && this.matrixList.focusedComponent.cellIndex != 0) {
                        this.matrixList.scrollToIndex(0);
                        return true;
                    }

                    if (!this.submenuView.isHidden()) {
                        this.setFocusedComponentWith(this.submenuView);
                    } else if (!this.menuView.isHidden()) {
                        this.setFocusedComponentWith(this.menuView);
                    }
                }

                return true;
        }

        // Keys not consumed above, including center, up and down after their local handling, go on
        // to the superclass.
        return super.handleKeyboardEvent(event);
    }
}
