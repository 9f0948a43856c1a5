/*
 * A cell for audiobook content: a fixed square cover with a progress bar, plus a centred two-line
 * title block at the bottom. setPostData handles two data shapes. For a chapter, the book name,
 * chapter number and cover come from the nested audiobook object and progress comes from the
 * bookmark manager. For any other item, its own name, cover and cast list fill the labels. After
 * filling, it calls arrange to lay out the image parts and titles. Focus shows or hides the home
 * view's details and starts the focused content's trailer.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.model.ContentType;
import com.mivanix.orbitnow.views.home.HomeView;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UILabel;
import com.ixnenex.network.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioBooksViewCell extends UniverseContentCell {

	/**
	 * Second line of the title block: the chapter number for chapters, otherwise the author or the
	 * multiple-authors text.
	 */
	protected UILabel			subTitle;
	LinearLayout				titlesContainer;

	public AudioBooksViewCell(Context ctx) {
		super(ctx);
	}

	protected UIComponent init(Context context) {

		super.init(context);

		recycleId 			= "AudioBooksViewCell";

		titlesContainer = new LinearLayout(context);
		titlesContainer.setOrientation(LinearLayout.VERTICAL);
		addSubView(titlesContainer);

		title = new UILabel(context);
		title.noWrap();
		title.setFont(13, "#ffffff", "center");
		titlesContainer.addView(title);

		subTitle = new UILabel(context);
		subTitle.noWrap();
		subTitle.setFont(10, "#c0c4ce", "center");
		titlesContainer.addView(subTitle);

		subTitle.setScaleX(MyApplication.sharedInstance.isRTL() ? -1f : 1f);

		arrangeImageHeight();

		title.setScaleX(!MyApplication.sharedInstance.isRTL() ? 1f : -1f);

		return this;
	}

	/**
	 * Details are shown only when data is set, but the trailer call gets data even when it is
	 * null.
	 */
	public void focusIn(KeyEvent event) {
		focused = true;
		if(data != null && MyApplication.sharedInstance.isHomeViewActive()) {
			((HomeView) MyApplication.sharedInstance.getTopView()).showContentDetails(YES, data);
		}
		playFocusedContentTrailer(data);
	}
	public void focusOut(KeyEvent event) {
		focused = false;

		if(MyApplication.sharedInstance.isHomeViewActive()) {
			((HomeView) MyApplication.sharedInstance.getTopView()).hideContentDetails();
		}
	}

	/**
	 * The cover is fixed at 210 by 210 whatever the cell's frame; the progress bar is 8 high, as
	 * wide as the image, and placed from image.getFrameBottom(-8).
	 */
	public void arrangeImageHeight() {
		int cellImageWidth = 210;
		int cellImageHeight = 210;

		imageHolder.setFrameEx(0, 0, cellImageWidth, cellImageHeight);
		image.setFrameEx(0, 0, cellImageWidth, cellImageHeight);
		progressBar.setFrameEx(0, image.getFrameBottom(-8), cellImageWidth, 8);
	}

	@Override
	public void arrange() {

		// Cell height sizes the overlay below; for example, a 250-high holder in a 100-high cell
		// puts the overlay at y 150.
		int h = getFrameHeight();

		arrangeImageHeight();

		// The titles container gets 100x40dp bottom-centred params.
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(dpToPx(100), dpToPx(40));
		fp.gravity = Gravity.BOTTOM | Gravity.CENTER;
		titlesContainer.setLayoutParams(fp);

		subTitle.setTextGravity(Gravity.CENTER);
		title.setTextGravity(Gravity.CENTER);

		// A focused cell leaves the title's hidden state as it is.
		if(!focused) {
			title.setHidden(NO);
		}
		if (data != null) {
			title.setLineHeight(dpToPx(17));
		}
		// The overlay covers the last h of the image holder's height.
		imageHolderOverlay.setFrameEx(0, imageHolder.getFrameHeight() - h, getFrameWidth(), h);
	}

	@Override
	public void setPostData(JSONObject data) {

		// The labels, progress bar and overlay are reset first, so a reused cell shows nothing
		// from its previous item.
		setRTLComponents();

		this.data 	= data;

		title.setHidden(NO);

		title.setText("");
		subTitle.setText("");
		progressBar.setHidden(YES);
		imageHolderOverlay.setHidden(NO);

		if(this.data != null) {
			// Any previous image is unloaded before a new one is loaded.
			image.unload();
			image.setHidden(NO);
			String contentType = this.data.optString("contentType");

			// Chapters read their name and cover from the nested audiobook object; if that object
			// is missing, the labels stay empty from the reset.
			if (contentType != null && !contentType.isEmpty() && contentType.equalsIgnoreCase(ContentType.CHAPTER)) {
				JSONObject audiobook = this.data.optJSONObject("audiobook");

				if (audiobook != null) {
					JSONObject visuals = audiobook.optJSONObject("images");
					String audioBookName = Tools.get(audiobook, "name");
					// For example, chapterNb 3 gives the localized chapter word followed by 3; a
					// missing chapterNb gives 0.
					subTitle.setText(localize("chapter") + " " + this.data.optInt("chapterNb"));
					title.setText(audioBookName);

					String id = Tools.getId(this.data);
					// The bookmark is looked up by the chapter's id; with no bookmark, the
					// progress bar stays hidden.
					JSONObject bookMark = BackendProxy.getInstance().mBookmarkManager.getBookmark(id);

					if (bookMark != null) {
						progressBar.setHidden(NO);
						float progress = (float) bookMark.optDouble("position");
						// Position over duration: 900 of 3600 gives 0.25.
						progressBar.setProgress(progress / (float) bookMark.optDouble("duration"));
					}

					if(visuals != null) {
						String imgUrl = visuals.optString("cover", "");
						if(!imgUrl.isEmpty()) {
							this.image.loadUrl(imgUrl);
						}
						else {
							// A missing or empty cover falls back to the portrait placeholder,
							// loaded on the UI thread.
							runOnUiThread(() -> ImageLoader.loadMissingAsset(ImageLoader.ImageType.PORTRAIT, this.image.getIcon()));
						}
					}
					else {
						runOnUiThread(() -> ImageLoader.loadMissingAsset(ImageLoader.ImageType.PORTRAIT, this.image.getIcon()));
					}
				}
			}
			else {
				JSONObject visuals	= this.data.optJSONObject("images");

				String itemName = Tools.get(this.data, "name", "");

				// An empty name leaves the title blank from the reset.
				if(!itemName.isEmpty()) {
					this.title.setText(itemName);
				}

				if(visuals != null) {
					String imgUrl = visuals.optString("cover", "");
					if(!imgUrl.isEmpty()) {
						this.image.loadUrl(imgUrl);
					}
					else {
						runOnUiThread(() -> ImageLoader.loadMissingAsset(ImageLoader.ImageType.PORTRAIT, this.image.getIcon()));
					}
				}
				else {
					runOnUiThread(() -> ImageLoader.loadMissingAsset(ImageLoader.ImageType.PORTRAIT, this.image.getIcon()));
				}

				JSONArray casts = this.data.optJSONArray("casts");
				// With no casts array the subtitle stays empty; an empty array takes the else
				// branch, where optJSONObject(0) returns null.
				if(casts != null) {
					// multiple authors
					if (casts.length() > 1) {
						subTitle.setText(localize("multiple-authors"));
					} else {
						subTitle.setText(Tools.get(casts.optJSONObject(0), "name", ""));
					}
				}
			}
		}

		// The font is applied after the text, so it covers both branches.
		applyFont(title.getLabel(), 13, 12, getColor("orbit_white"));

		arrange();

		// The overlay ends hidden, after arrange has sized it.
		imageHolderOverlay.setHidden(YES);
	}

}
