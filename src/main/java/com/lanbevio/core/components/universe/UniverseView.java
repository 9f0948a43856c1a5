/*
 * Lays out a full-screen component that holds a scrolling list inside a container, with a logo
 * icon added on top, and turns JSON service descriptions into service objects for that list.
 * prepareService turns a backend rows section into those descriptions, generateServices resolves
 * them through ServiceFactory, and getFocusedService reports which service the focused row holds.
 * Service objects are cached in servicesMap across generateServices calls, while services is
 * rebuilt on each call. The list exists only after init has run createSubViews, so
 * getFocusedService needs init to have run first.
 */
package com.lanbevio.core.components.universe;

import android.content.Context;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.services.UniverseListService;
import com.mivanix.orbitnow.views.home.VodView;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.ixnenex.network.ServiceFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniverseView extends UIComponent {
	
	/**
	 * Created in createSubViews; getFocusedService reads its focused row.
	 */
	protected UniverseListEx list;

	protected UIComponent container;
	
	/**
	 * Rebuilt on every generateServices call, in input order, with only the services whose
	 * hasContent returned true.
	 */
	protected JSONArray services;
	/**
	 * Maps row id to service object and is never cleared here, so cached instances outlive each
	 * generateServices call.
	 */
	protected JSONObject servicesMap = new JSONObject();
	/**
	 * Holds the last list passed to generateServices, exactly as it was received.
	 */
	protected JSONArray originalServiceList;

    public UIImageView navLeftIcon;

	public UniverseView(Context context) {
		super(context);
	}

	/**
	 * The container must be added before createSubViews, which puts the list into it. The icon is
	 * added afterwards, so it comes after the container in child order.
	 */
	protected UIComponent init(Context context) {
		super.init(context);
		
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		container = new UIComponent(context);
		this.addView(container);
		

		this.createSubViews();


        this.addSubView(navLeftIcon = new UIImageView(context));
        navLeftIcon.setBackgroundSize("contain");
        navLeftIcon.setBackgroundPosition("center");
        navLeftIcon.setFrameEx(-10,155, 65, 95);
        navLeftIcon.setSVG(MyApplication.sharedInstance.getLayoutString("colors.top_left_logo"));
		
		return this;
	}

	/**
	 * Returns an empty object when no row is focused or the row has no service. VOD category data
	 * is added separately, whether or not a service was found.
	 */
	public JSONObject getFocusedService() {
		JSONObject result = new JSONObject();
		
		UniverseListRow row = list.getFocusedRow();
		UniverseListService service = null;
		if(row!=null)
			service = row.service;
		
		if(service!=null) {
			try {
				result.put("title", service.title);
				result.put("name", service.name);
				result.put("localization", service.localization);
				result.put("id", service.id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// optString puts an empty string in place of a missing categoryId or genreName, so both
		// keys are always present when the VOD view is active.
		if(MyApplication.sharedInstance.isVodViewActive()) {
			try {
				VodView vodView = (VodView)MyApplication.sharedInstance.getTopView();
				JSONObject vodSubMenuData = vodView.getSubMenuData();
				result.put("categoryId", vodSubMenuData.optString("categoryId"));
				result.put("genreName", vodSubMenuData.optString("genreName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}					
			
		}
		return result;
	}

	protected void createSubViews() {
		list = new UniverseListEx(getContext());
		container.addView(list);
		
		list.setFrame_2(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Guest-restricted rows are dropped before any lookup. Known ids reuse their cached service,
	 * and unknown ids are created by ServiceFactory. The fields are then refreshed, and only
	 * services that report content are kept.
	 */
	public void generateServices(JSONArray serviceList) {
        originalServiceList = serviceList;
		services = new JSONArray();

        for( int i=0; i<serviceList.length(); i++ ) {
			UniverseListService service = null;
			JSONObject data = serviceList.optJSONObject(i);

            // guests don't get services restricted to logged-in users
            if (data.optBoolean("loggedInOnly"))
				if (Utility.instance.isGuest())
					continue;

			String id = data.optString("id");

			// Service instances are cached in servicesMap by row id across calls, so a reused
			// instance keeps any optional field (background, idList, cellWidth, contentList, inner cell sizes,
			// numberOfColumns, providers) from an earlier call when the new data lacks that key.
			if(servicesMap.opt(id)!=null) {
				service = (UniverseListService)servicesMap.opt(id);
			} else {
				// If the factory yields null, the row is skipped and nothing is cached, so the
				// next call tries that id again.
				service = (UniverseListService)ServiceFactory.getServiceById(data.optString("service"));
				if(service!=null) {
					service.id = id;
					JSONHelper.put(servicesMap, id, service);
				}
			}

			if(service!=null) {
				// Unlike the optional fields below, these five are overwritten on every call; a
				// missing key becomes an empty string or a null array.
				service.name = data.optString("name");
				service.categoryId = data.optString("categoryId");
				service.type = data.optString("type");
				service.params = data.optJSONArray("params");
				service.localization = data.optJSONArray("localization");

				if( data.has("background") )
					service.background = data.optString("background");

				if( data.has("idList") )
					service.idList = data.optJSONArray("idList");

				if( data.has("localization") )
					service.localization = data.optJSONArray("localization");

				if( data.has("cellWidth") )
					service.cellWidth = data.optInt("cellWidth");

				if( data.has("contentList") )
					service.contentList = data.optJSONArray("contentList");

				if( data.has("numberOfColumns") )
					service.numberOfColumns = data.optInt("numberOfColumns");

				if( data.has("innerCellWidth") )
					service.innerCellWidth = data.optInt("innerCellWidth");

				if( data.has("innerCellHeight") )
					service.innerCellHeight = data.optInt("innerCellHeight");

				if( data.has("providers") )
					service.providers = data.optJSONArray("providers");

				// A service that has no content is still cached in servicesMap, but it is left out
				// of services for this call.
				if(service.hasContent())
					services.put(service);
			}
		}
	}

    // Builds service descriptions from a backend rows section; fixed rows come from the layout map
    public JSONArray prepareService( String rowsSection, String layoutSection ) {

        // If the section name is unknown, an empty array is returned.
        JSONArray rows = BackendProxy.getInstance().mContentManager.rowsSections.optJSONArray(rowsSection);

        JSONArray result = new JSONArray();

        if( rows == null )
            return result;

        for( int i=0; i<rows.length(); i++ ) {

            JSONObject itemData = rows.optJSONObject(i);

            // A missing name becomes an empty string, so the title checks below never see null.
            String title = Tools.get(itemData, "name", "");
            JSONArray localizedTitles = itemData.optJSONArray("localization");
            String id = itemData.optString("contentId");

            JSONArray extendedInfo = itemData.optJSONArray("extendedInfo");

            // Row settings are read only from the first extendedInfo entry, whose "value" is
            // itself a JSON string. A row without that entry, or whose value does not parse, has
            // no settings.
            JSONObject info = JSONHelper.parse(extendedInfo != null && extendedInfo.optJSONObject(0) != null ? extendedInfo.optJSONObject(0).optString("value") : null);
            if (info == null) info = new JSONObject();
            JSONObject object = new JSONObject();

            JSONObject layoutRows = MyApplication.sharedInstance.getLayoutMap(layoutSection);

            String contentType = info.optString("contentType");
            JSONArray providers = itemData.optJSONArray("providers");

            // For a fixed row, its layout-map entry keyed by contentId takes priority, and only a
            // non-empty backend title replaces that entry's name. Without a layout entry, a row
            // with contents becomes a VodService row whose idList is those contents. Otherwise the
            // object stays empty and is dropped below.
            if( info.optBoolean("isFixed") ) {

                if( layoutRows.optJSONObject(id) != null ) {
                    object = layoutRows.optJSONObject(id);
                    // The name is written into the object obtained from the layout map, not into a
                    // copy made here.
                    if( !title.isEmpty() )
                        JSONHelper.put(object, "name", title);

                } else if( itemData.optJSONArray("contents") != null ){

                    JSONHelper.put(object, "id", id);
                    JSONHelper.put(object, "name", title);
                    JSONHelper.put(object, "localization", localizedTitles);
                    JSONHelper.put(object, "categoryId", id);
                    JSONHelper.put(object, "service", "VodService");
                    JSONHelper.put(object, "idList", itemData.optJSONArray("contents"));
                }

            } else {

                // The content type is compared without regard to case. Only radio gets an explicit
                // service name. Mod and svod rows get grid sizing of five columns of 150 dp cells,
                // and svod also gets 150 by 220 dp inner cells.
                if( contentType.equalsIgnoreCase("radio")) {

                    JSONHelper.put(object, "id", id);
                    JSONHelper.put(object, "name", title);
                    JSONHelper.put(object, "localization", localizedTitles);
                    JSONHelper.put(object, "categoryId", id);
                    JSONHelper.put(object, "service", "RadioGenreService");

                } else if( contentType.equalsIgnoreCase("mod")) {
                    JSONHelper.put(object, "id", id);
                    JSONHelper.put(object, "name", title);
                    JSONHelper.put(object, "localization", localizedTitles);
                    JSONHelper.put(object, "categoryId", id);
                    JSONHelper.put(object, "cellWidth", dpToPx(150) );
                    JSONHelper.put(object, "numberOfColumns", 5 );

                } else if( contentType.equalsIgnoreCase("svod")) {
                    JSONHelper.put(object, "id", id);
                    JSONHelper.put(object, "name", title);
                    JSONHelper.put(object, "localization", localizedTitles);
                    JSONHelper.put(object, "categoryId", id);
                    JSONHelper.put(object, "cellWidth", dpToPx(150) );
                    JSONHelper.put(object, "innerCellWidth", dpToPx(150) );
                    JSONHelper.put(object, "innerCellHeight", dpToPx(220) );
                    JSONHelper.put(object, "numberOfColumns", 5 );

                } else {

                    JSONHelper.put(object, "id", id);
                    JSONHelper.put(object, "name", title);
                    JSONHelper.put(object, "localization", localizedTitles);
                    JSONHelper.put(object, "categoryId", id);
                }


                // Only non-fixed rows take a background from the item data.
                String background = Tools.getAsset(itemData, "background", "");
                if( background != null )
                    JSONHelper.put(object, "background", background );
            }

            // Empty objects, such as fixed rows with neither a layout entry nor contents, are not
            // added to the result.
            if( object != null && object.length() > 0  )
                result.put(object);
        }

        return result;
    }

}
