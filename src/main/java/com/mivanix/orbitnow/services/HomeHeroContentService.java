/*
 * Loads the home screen's featured cards through HeroContentManager.loadHomeContent. It keeps the
 * raw list in mAllContents and publishes it in dataArray, sorted by ascending rank. It reuses the
 * stale-data reset and the cached-data shortcut of its parents but does not call
 * GenericService.loadContent, so no "/content" request is made. loadDetails replaces entries of
 * mAllContents with full details from loadContentDetailsList, matched on contentId, and then
 * publishes the merged list.
 */
package com.mivanix.orbitnow.services;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.backend.managers.HeroContentManager;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnArrayResult;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeHeroContentService extends GenericService {
	/**
	 * Latest list in server order; loadDetails overwrites its entries in place.
	 */
	protected JSONArray mAllContents;

	public HomeHeroContentService() {
		// Fixed category ID; the loadContent here does not send it.
		this.mCategoryId = "home_featured";
	}

	@Override
	public void loadContent() {
		// Repeats AbstractService.loadContent instead of calling super, which would run
		// GenericService's request.
		if(shouldUpdate()) {
			// Resetting data.
			reset();
		}

		if(this.dataArray != null && this.dataArray.length() > 0) {
			if(this.delegate != null) {
				kidsFiltering();
				this.delegate.serviceDidFinishLoading();
			}
			return;
		}

		if(this.delegate != null) {
			this.delegate.serviceWillStartLoading();
		}

		mLastReloadDate = new Date();
		dataArray = new JSONArray();
		mAllContents = new JSONArray();
		abort();

		// The returned instance is discarded; loadHomeContent is called statically.
		BackendProxy.getInstance();
		HeroContentManager.loadHomeContent(new OnArrayResult() {
			@Override
			public void onResult(JSONArray array) {
				// A null result leaves dataArray as the empty array set above. That hides 'See
				// more', and serviceDidFinishLoading is still called.
				mAllContents = array;
				if(array != null) {
					dataArray = sortByRank();
				}
				showLimitedContent(dataArray);
				if(delegate != null) {
					kidsFiltering();
					delegate.serviceDidFinishLoading();
				}
			}
		});
	}

	/** Sorts the cards based in the rank */
	private JSONArray sortByRank() {
		JSONArray sortedArray = new JSONArray();
		List<JSONObject> tmpList = new ArrayList<JSONObject>();
		for(int i = 0; i < mAllContents.length(); i++) {
			tmpList.add(mAllContents.optJSONObject(i));
		}
		// Sorts ascending by ContentModel.getRank: ranks 3, 1, 2 come out as 1, 2, 3.
		// Collections.sort is stable, so equal ranks keep their server order.
		Collections.sort(tmpList, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject obj1, JSONObject obj2) {
				ContentModel m = new ContentModel();
				m.data = obj1;

				ContentModel m2 = new ContentModel();
				m2.data = obj2;

				Integer rank = m.getRank();
				Integer rank2 = m2.getRank();
				return rank.compareTo(rank2);
			}
		});
		for(int i = 0; i < mAllContents.length(); i++) {
			sortedArray.put(tmpList.get(i));
		}
		return sortedArray;
	}

	/**
	 * Loads details for either VOD or Recorded programs
	 * 
	 * @param arr The contents whose ids are requested
	 * @param isVOD true if it's for VOD
	 */
	private void loadDetails(JSONArray arr, boolean isVOD) {
		// Builds the id list from non-null entries. The request carries contentType "VOD" only
		// when isVOD is true.
		JSONObject jsonObject;
		JSONArray idArray = new JSONArray();
		for(int i = 0; i < arr.length(); i++) {
			jsonObject = arr.optJSONObject(i);
			if(jsonObject != null) {
				JSONHelper.put(idArray, jsonObject.optString("id"));
			}
		}
		JSONObject requestObject = new JSONObject();
		JSONHelper.put(requestObject, "id", idArray);
		if(isVOD) {
			JSONHelper.put(requestObject, "contentType", "VOD");
		}
		mUrlLoader = BackendProxy.getInstance().mContentManager
				.loadContentDetailsList(requestObject, response -> {
					// Cleared first, so a later abort has no finished loader to cancel.
					mUrlLoader = null;
					if(response != null && response.has("data")) {
						JSONObject dataObj = response.optJSONObject("data");
						JSONArray list;
						if(dataObj != null && dataObj.has("list")) {
							list = dataObj.optJSONArray("list");
							JSONObject itemObj;
							JSONObject dataObject;
							String id;
							String idToMatch;
							String contentType;
							for(int i = 0; i < list.length(); i++) {
								itemObj = list.optJSONObject(i);
								id = itemObj.optString("id");
								// Each detail item replaces the first mAllContents entry whose
								// contentId equals its id and takes over that entry's contentType.
								// PROGRAM items also get their dates fixed. Items with no match
								// are left out.
								for(int j = 0; j < mAllContents.length(); j++) {
									dataObject = mAllContents.optJSONObject(j);
									idToMatch = dataObject.optString("contentId");
									contentType = dataObject.optString("contentType");
									if(id != null && id.equals(idToMatch)) {
										JSONHelper.put(itemObj, "contentType", contentType);
										if(contentType.equals("PROGRAM")) {
											Model.fixProgramDates(itemObj);
										}
										JSONHelper.put(mAllContents, j, itemObj);
										break;
									}
								}
							}
							// Finally, set the dataArray.
							dataArray = mAllContents;
							if(delegate != null) {
								delegate.serviceDidFinishLoading();
							}
						}
					}
				});
	}

	@Override
	public void resetAndReload() {
		super.resetAndReload();
	}

	@Override
	public void reset() {
		super.reset();
	}
}
