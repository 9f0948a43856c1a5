/*
 * Renders one content item as a rounded card with a poster, title, bottom gradient, progress bar
 * and optional provider logo; the views are built once in init and refilled from JSON on each
 * setData. setData may first fetch full VOD details, then setPostData picks the name and artwork
 * by content type, applies channel and rating locks, and finishes with renderData and arrange.
 * renderData redraws the lock image or poster when the lock state changes, and it computes
 * bookmark or live progress. focusIn swaps the poster for a landscape preview image, shows details
 * and requests a trailer; focusOut reverses this and stops the picture-in-picture player.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Priority;
import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.backend.managers.RefreshManager;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.IRefresh;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.model.ContentType;
import com.mivanix.orbitnow.model.Model;
import com.mivanix.orbitnow.views.home.HomeView;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UILabel;
import com.lanbevio.core.components.UIProgressBar;
import com.lanbevio.core.components.universe.UniverseView;
import com.ixnenex.network.ImageLoader;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniverseContentCell extends UIComponent implements IRefresh {

    protected UIImageView image;
    protected UIImageView previewImage;
    protected UIImageView imageHolder;
    protected UIImageView imageHolderOverlay;
    protected UIImageView providerLogo;
    protected UILabel title;
    /**
     * URL of the "expanded_thumbnail" asset, set by setPostData and used by focusIn as the preview
     * image; loadPreviewImage sets it back to null when that image fails to load, so the next
     * focus goes to the background asset instead.
     */
    public String previewImageThumbnail;
    protected UIProgressBar progressBar;
    protected ContentModel mContentModel;
    /**
     * Horizontal and vertical cell spacing: 8dp and 12dp from init until setCellSize overwrites
     * them; layoutCell splits mCellRight evenly between the start and end margins.
     */
    protected int mCellBottom, mCellRight;
    protected Point mCellSize;
    protected UIComponent holder;
    /**
     * Lock state last drawn by renderData; null means nothing has been drawn for the current data,
     * so the next renderData redraws either the lock image or the poster.
     */
    public Boolean lastLockedState;
    /**
     * Poster URL last chosen by setPostData; a repeat of the same URL skips the poster load there,
     * and displayPoster reloads from this value.
     */
    String imagePoster;
    /**
     * Set while a fallback from a failed preview image to the "background" asset is in flight,
     * which limits that fallback to a single attempt; a successful load clears it.
     */
    boolean backgroundLoaded;
    String name;
    boolean trailerNotPlayed = false;
    int focusViewBorderSize;
    public UniverseContentCell(Context context) {
        super(context);
    }

    /**
     * Builds the view tree once: holder fills the cell; imageHolder holds the poster, the 60dp
     * bottom gradient, the progress bar and the provider logo; previewImage and title sit in
     * holder. In a FrameLayout later children draw on top, so previewImage covers the poster stack
     * when shown, and title is drawn above both.
     */
    @Override
    protected UIComponent init(Context context) {
        super.init(context);

        recycleId = "UniverseContentCell";
        int radius = dpToPx(10);
        setBorderRadius(radius);

        addView(holder = new UIComponent(context));
        holder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        holder.setBorderRadius(radius);

        holder.addView(imageHolder = new UIImageView(context));
        imageHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        imageHolder.setBorderRadius(radius);

        imageHolder.addView(image = new UIImageView(context));
        image.setBackgroundSize("cover");
        image.setBorderRadius(radius);

        holder.addView(previewImage = new UIImageView(context));
        previewImage.setBackgroundSize("cover");
        previewImage.setBorderRadius(radius);
        // The preview stays hidden until focusIn shows it in place of the poster.
        previewImage.setHidden(YES);

        imageHolder.addView(imageHolderOverlay = new UIImageView(context));
        imageHolderOverlay.setRepeatedBackground(R.drawable.gradient_pattern);
        imageHolderOverlay.setBorderRadius(radius);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60));
        layoutParams.gravity = Gravity.BOTTOM;
        imageHolderOverlay.setLayoutParams(layoutParams);

        imageHolder.addSubView(progressBar = new UIProgressBar(context));
        holder.addSubView(title = new UILabel(context));
        FrameLayout.LayoutParams layoutParamsTitle = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTitle.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        title.setLayoutParams(layoutParamsTitle);
        title.noWrap();

        title.setFont(13,"#ffffff","center");
        // Flipping happens here and again on every setPostData, so a reused cell follows the
        // current text direction.
        setRTLComponents();
        mCellRight = dpToPx(8);
        mCellBottom = dpToPx(12);

        imageHolder.addSubView(providerLogo = new UIImageView(context));
        providerLogo.setContentAlignment("center");
        providerLogo.setBackgroundSize("cover");
        providerLogo.setBorderRadius(10);
        FrameLayout.LayoutParams layoutParamsLogo = new FrameLayout.LayoutParams(dpToPx(50), dpToPx(25));
        layoutParamsLogo.bottomMargin = dpToPx(10);
        layoutParamsLogo.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        providerLogo.setLayoutParams(layoutParamsLogo);

        return this;
    }
    /**
     * Sizes the image views from cellWidth and the frame height. A portrait VOD (cellWidth below
     * height) gets 13dp and 7dp. Otherwise a focused cell gets 0 and an unfocused one 33dp and
     * 12dp. The first value is subtracted from the height and the second is the top offset.
     * Example: an unfocused live card 300px tall at 1px per dp gets an imageHolder 267px high at
     * top 12. The progress bar is a 4dp strip placed 4dp above the image's bottom edge.
     */
    public void arrangeImageHeight(){
        int width = cellWidth;
        int height = getFrameHeight();

        String contentType = "";
        if (data != null && data.has("contentType")) {
            contentType = data.optString("contentType");
        }
        int marginLeftRight = (data != null && contentType.equalsIgnoreCase(ContentType.VOD) && width < height) ? dpToPx(13) : (focused == YES) ? 0 : dpToPx(33);
        int marginTop = (data != null && contentType.equalsIgnoreCase(ContentType.VOD) && width < height) ? dpToPx(7) : (focused == YES) ? 0 : dpToPx(12);
        imageHolder.setFrameEx(0, marginTop, ViewGroup.LayoutParams.MATCH_PARENT, height - marginLeftRight);
        image.setFrameEx(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, height - marginLeftRight);
        // The preview uses focusedCellWidth rather than cellWidth, so it is sized for the enlarged
        // focused card and the full height.
        previewImage.setFrameEx(0, 0, focusedCellWidth, height);
        progressBar.setFrameEx(0, image.getFrameBottom(dpToPx(-4)), width, dpToPx(4));
    }
    public void setRTLComponents() {
        title.setScaleX(MyApplication.sharedInstance.isRTL() ? -1f : 1f);
        imageHolder.setScaleX(MyApplication.sharedInstance.isRTL() ? -1f : 1f);
        previewImage.setScaleX(MyApplication.sharedInstance.isRTL() ? -1f : 1f);
    }

    /**
     * Does nothing until setCellSize has supplied a size. Example: mCellRight of 10dp gives 5dp on
     * each side.
     */
    protected void layoutCell() {
        if (mCellSize == null) return;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mCellSize.x,mCellSize.y);
        layoutParams.setMarginEnd(mCellRight / 2);
        layoutParams.setMarginStart(mCellRight / 2);
        layoutParams.bottomMargin = mCellBottom;
        setLayoutParams(layoutParams);
    }

    /**
     * Default spacing: 10dp horizontally and none vertically.
     */
    public void setCellSize(Point size) {
        setCellSize(size, dpToPx(10),0);
    }

    @Override
    protected void layoutViews() {

    }

    protected int getPosterRadius() {
        return dpToPx(10);
    }

    /**
     * Stores the size and paddings before layoutCell reads them; layoutViews is empty in this
     * class.
     */
    public void setCellSize(Point size, int cellPaddingHorizontal, int cellPaddingVertical) {
        mCellSize = size;
        mCellBottom = cellPaddingVertical;
        mCellRight = cellPaddingHorizontal;

        layoutCell();
        layoutViews();
    }

    /**
     * Picks the landscape or portrait loading artwork by comparing imageHolder's own frame width
     * and height; a square frame gets the portrait one.
     */
    public void setDefaultLoadingImage() {
        if (imageHolder.getFrameWidth() > imageHolder.getFrameHeight()) {
            Tools.setDefaultLoadingLandscapeImage(imageHolder);
        } else {
            Tools.setDefaultLoadingPortraitImage(imageHolder);
        }
    }

    /**
     * Expects a non-null object. A VOD without a "vodType" is treated as incomplete, and its full
     * details are requested before anything is drawn; other items go straight to setPostData.
     */
    @Override
    public void setData(JSONObject data) {
        String contentType = data.optString("contentType");
        if (data.has("contentId")) {
            contentType = data.optString("contentType");
        }

        boolean missingProperties = contentType.equalsIgnoreCase(ContentType.VOD) && Tools.isNullOrEmpty(data.optString("vodType"));
        if (missingProperties) {
            // fetch the full VOD details before displaying
            JSONObject postBody = new JSONObject();
            JSONObject content = new JSONObject();
            JSONArray array = new JSONArray();
            JSONHelper.put(content, "contentId", Tools.getId(data));
            JSONHelper.put(content, "contentType", 1);
            JSONHelper.put(array, content);
            JSONHelper.put(postBody, "content", array);
            // Uses the first entry of the response's "vods" array, or falls back to the original
            // data when that array is missing or empty. If the response or its "data" object is
            // null, setPostData is not called at all and the cell keeps whatever it showed before.
            BackendProxy.getInstance().mContentManager.loadContentDetails(postBody,(response) -> {
                if (response != null) {
                    JSONObject responseData = response.optJSONObject("data");
                    if (responseData != null) {
                        JSONArray vods = responseData.optJSONArray("vods");
                        if (vods != null && vods.length() > 0) {
                            JSONObject vod = vods.optJSONObject(0);
                            setPostData(vod);
                        } else {
                            setPostData(data);
                        }
                    }
                }
            });
        } else {
            setPostData(data);
        }
    }
    /**
     * Shows the logo only for a provider not flagged "isDefault" that has a non-empty logo URL.
     * Nothing here hides it, and recycle is where it is hidden again.
     */
    protected void loadProviderLogo() {
        JSONObject provider = this.data.optJSONObject("provider");
        if (provider != null) {
            boolean defaultProvider = provider.optBoolean("isDefault", false);
            String logo = provider.optString("logo", "");
            if (!defaultProvider && !logo.isEmpty()) {
                providerLogo.loadUrl(logo);
                providerLogo.setHidden(NO);
            }
        }
    }
    /**
     * Resets per-item state first, because cells are reused. Apps and the artist, concert and clip
     * types return early, so renderData, arrange and the trailer step run only for the remaining
     * types.
     */
    public void setPostData(JSONObject data)
    {
        setRTLComponents();
        title.setText("");
        previewImageThumbnail = null;
        // Clearing this makes the following renderData redraw the lock image or poster for the new
        // data whatever was drawn before.
        lastLockedState = null;
        // Registers the cell with the RefreshManager.
        RefreshManager.getInstance().add(this);

        this.data = data;
        loadProviderLogo();
        imageHolderOverlay.setHidden(NO);
        String epgChannelId = data.optString("epgChannelId");
        // When only an EPG channel id is present, the matching global channel's "id" is written
        // into the caller's JSON as "channelId"; later lock checks and the validProgram test
        // depend on that key.
        boolean normalizeChannelId = !Tools.isNullOrEmpty(epgChannelId) && Tools.isNullOrEmpty(data.optString("channelId"));
        if (normalizeChannelId) {
            JSONObject globalChannelByEPGId = BackendProxy.getInstance().mChannelsManager.getGlobalChannelByEPGId(epgChannelId);
            if (globalChannelByEPGId != null) {
                JSONHelper.put(data, "channelId", globalChannelByEPGId.optString("id"));
            }
        }

        if (this.data != null)
        {
            //set image
            image.setHidden(NO);
            String contentType = this.data.optString("contentType");
            // Apps use the "thumbnail" asset, falling back to "poster", show no title and hide the
            // progress bar.
            boolean isApp = contentType.equalsIgnoreCase("APPLICATION") || contentType.equalsIgnoreCase("NETFLIX") || contentType.equalsIgnoreCase("STARZPLAY");
            if (isApp) {
                name = Tools.get(this.data,"name","");
                if (name == null) {
                    name = Tools.get(this.data,"en","");
                }
                if (name == null) {
                    name = this.data.optString("name");
                }
                String imageUrl = Tools.getAsset(this.data, "thumbnail");
                if (imageUrl == null) {
                    imageUrl = Tools.getAsset(this.data, "poster");
                }
                if (imageUrl != null) {
                    setImagePoster(imageUrl);
                }
                title.setText("");
                progressBar.setHidden(YES);
                return;
            }
            else if (contentType.equalsIgnoreCase("ARTIST") || contentType.equalsIgnoreCase("CONCERT") || contentType.equalsIgnoreCase("VIDEO_CLIP")) {
                name = Tools.get(this.data,"name","");
                if (name == null) {
                    name = Tools.get(this.data.optJSONObject("name"),"en","");
                }
                if (name == null) {
                    name = this.data.optString("name");
                    // A plain "name" whose text starts with '[' is shown as an empty title.
                    if (name.indexOf('[') == 0) {
                        name = "";
                    }
                }
                String imageUrl = Tools.getAsset(this.data, "poster");
                title.setText(name);
                if (imageUrl != null) {
                    setImagePoster(imageUrl);
                }
                progressBar.setHidden(YES);

                getFrameWidth();

                applyFont(title.getLabel(),13, 12, getColor("orbit_white"));
                return;
            } else {
                name = Tools.get(this.data,"name","");
                String imageUrl = getImageUrl();
                if (contentType.equalsIgnoreCase(ContentType.VOD)) {
                    int vodType = this.data.optInt("vodType");
                    boolean evodEpisode = vodType == 0 && this.data.has("series");
                    // An episode (vodType 0 with a "series" object) is titled series name,
                    // Model.centeredDot, episode name; for example series "Alpha" and episode
                    // "Pilot" are joined with that separator between them.
                    if (evodEpisode) {
                        name = Tools.get(this.data,"name","");
                        name = Tools.get(this.data.optJSONObject("series"),"name","") + Model.centeredDot + name;
                    }
                }
                //set preview image from the expanded thumbnail asset
                String previewImageUrl = Tools.getAsset(this.data, "expanded_thumbnail");
                if (previewImageUrl != null) {
                    previewImageThumbnail = previewImageUrl;
                }
                boolean isProgram = contentType.equalsIgnoreCase(ContentType.PROGRAM);
                // Treated as a channel-bound item when it is a program, an NPVR entry, or anything
                // that carries a "channelId".
                boolean validProgram = isProgram || contentType.equalsIgnoreCase(ContentType.NPVR) || this.data.has("channelId");
                boolean updateImage = true;
                if (validProgram) {
                    boolean compatibleProgram = this.data.has("channelId") || !this.data.has("epgChannelId");
                    if (!compatibleProgram) {
                        JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelByEPGId(this.data.optString("epgChannelId"));
                        JSONHelper.put(this.data, "channelId", channel);
                    }
                    if (this.data.has("channelId")) {
                        JSONObject content = new JSONObject();
                        JSONHelper.put(content,"id",this.data.optString("channelId"));
                        // Locked if the channel itself is locked (checked through an object
                        // holding only the channel id) or the item's rating is locked; a locked
                        // item gets the lock image and no poster load.
                        boolean locked = BackendProxy.getInstance().mContentManager.isLockedContent(content)
                                || BackendProxy.getInstance().mContentManager.isRatingLockedContent(this.data);
                        if (locked) {
                            displayLocked();
                            updateImage = false;
                        }
                    }
                    if (contentType.equalsIgnoreCase(ContentType.NPVR)) {
                        name = Tools.get(this.data,"name","");
                    }
                    // When both season and episode numbers are present, Tools.getSeriesName
                    // supplies the title instead of the plain name.
                    if (this.data.has("seasonNumber") && this.data.has("episodeNumber")) {
                        name = Tools.getSeriesName(this.data);
                    }
                    this.data.optString("id").equals("-1");
                }

                if (BackendProxy.getInstance().mContentManager.isRatingLockedContent(this.data)) {
                    displayLocked();
                    updateImage = false;
                }

                // The poster loads only for an unlocked item whose URL differs, ignoring case,
                // from the last one. In every other case, including a lock or an unchanged URL,
                // imagePoster is still updated and the portrait missing-asset artwork goes into
                // the image; renderData then redraws from imagePoster because lastLockedState was
                // cleared.
                if (imageUrl != null && updateImage && (imagePoster == null || !imagePoster.equalsIgnoreCase(imageUrl))) {
                    imagePoster = imageUrl;
                    displayPoster();
                } else {
                    imagePoster = imageUrl;
                    runOnUiThread(()->ImageLoader.loadMissingAsset(ImageLoader.ImageType.PORTRAIT, image.getIcon()));
                }
                if (name == null) {
                    if (this.data.has("name")) {
                        name = this.data.optString("name");
                    }
                }
                title.setText(name);
                Date startTime = Tools.getStartTime(this.data);
                Date endTime = Tools.getEndTime(this.data);
                boolean showProgress = true;
                // Live progress is the fraction of the airing window already elapsed; for example,
                // start 10:00, end 11:00 and now 10:15 give 0.25. The bar shows only for a value
                // strictly between 0 and 1, or on a landscape card. An equal start and end divides
                // by zero in float arithmetic, which gives Infinity or NaN rather than an
                // exception.
                if (startTime != null && endTime != null) {
                    Date now = new Date();
                    long totalTime = endTime.getTime() - startTime.getTime();
                    long elapsedTime = now.getTime() - startTime.getTime();
                    float progress = (float) elapsedTime / totalTime;
                    progressBar.setProgress(progress);
                    showProgress = (progress < 1 && progress > 0) || isLandscape();
                }
                // VOD and APPLICATION items hide the bar and the gradient overlay here.
                // renderData, called next, hides the bar again and reshows it only for bookmark or
                // currently airing progress, so its result is the visibility that stays.
                if (!contentType.equalsIgnoreCase(ContentType.VOD) && !contentType.equalsIgnoreCase(ContentType.APPLICATION)) {
                    progressBar.setHidden(!showProgress);
                } else {
                    progressBar.setHidden(YES);
                    imageHolderOverlay.setHidden(YES);
                }

            }
        }
        renderData(new Date());

        arrange();
        // trailerNotPlayed is read and reset here; if it is set, the trailer for the new data is
        // played at the end of setPostData.
        if (trailerNotPlayed) {
            playFocusedContentTrailer(this.data);
            trailerNotPlayed = false;
        }
    }

    /**
     * Runs super.recycle first; the title, the parent link and the provider logo are then cleared
     * on the UI thread so the next item starts without them.
     */
    @Override
    public void recycle() {
        super.recycle();
        runOnUiThread(()-> {
            title.setText("");
            removeFromParent();
            providerLogo.setHidden(true);
        });
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent event) {
        boolean handled = super.handleKeyboardEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            Utility.instance.logContentClicked(data, ((UniverseView) MyApplication.sharedInstance.getTopView()).getFocusedService(), ((UniverseView) MyApplication.sharedInstance.getTopView()).firebaseLocation);
            MyApplication.sharedInstance.openContentDetails(data);
            return true;
        }
        return handled;
    }

    /**
     * A channel-locked or rating-locked item gets the blocked landscape artwork. A non-empty URL
     * is loaded at low priority. A null or empty URL gets the landscape missing-asset artwork.
     */
    public void loadPreviewImage(String imageURL) {
        boolean locked = BackendProxy.getInstance().mContentManager.isLockedContent(data);
        if (!locked) {
            locked = BackendProxy.getInstance().mContentManager.isRatingLockedContent(data);
        }
        if (locked) {
            displayPreviewLocked();
        } else if (imageURL != null && !Tools.isNullOrEmpty(imageURL)) {
            previewImage.setBackgroundSize("cover");
            Integer width = previewImage.getFrameWidth();
            Integer height = previewImage.getFrameHeight();
            runOnUiThread(()-> {
                ImageLoader.loadWithPriority(imageURL, previewImage.getIcon(), true, ImageLoader.ImageType.LANDSCAPE, new ImageLoader.OnLoadImageListener() {
                            @Override
                            public void onImageLoaded() {
                                backgroundLoaded = false;
                            }

                            @Override
                            public void onErrorLoading() {
                                // fall back to the background asset once
                                previewImageThumbnail = null;
                                String background = Tools.getAsset(data, "background");
                                if (background != null && !backgroundLoaded) {
                                    backgroundLoaded = true;
                                    loadPreviewImage(background);
                                }
                            }
                        }, Priority.LOW);
                });
        } else {
            runOnUiThread(()->ImageLoader.loadMissingAsset(ImageLoader.ImageType.LANDSCAPE, previewImage.getIcon()));
        }
    }

    /**
     * Clears both image layers, then shows the lock drawable scaled with "contain" on a dark
     * background; displayPoster switches back to "cover".
     */
    public void displayLocked() {
        runOnUiThread(()->{
            imageHolder.setImageResource(null);
            image.setImageResource(null);
            image.setBackgroundSize("contain");
            image.setImageResource(R.drawable.lock200);
            image.setBackgroundColor(Tools.parseColor("#393d43"));
        });
    }

    public void displayPreviewLocked() {
        runOnUiThread(()->{
            previewImage.setImageResource(null);
            previewImage.setBackgroundSize("contain");
            previewImage.setImageResource(R.drawable.blocked_assets_landscape);
            previewImage.setBackgroundColor(Tools.parseColor("#393d43"));
        });
    }

    /**
     * Starts from "poster". A landscape VOD prefers "thumbnail", then "background", over the
     * poster. With no image so far, "logo" and then "thumbnail" are tried. May return null.
     */
    public String getImageUrl() {
        String imageUrl = Tools.getAsset(data, "poster");
        boolean landscapeVod = data.optString("contentType").equalsIgnoreCase("VOD") && isLandscape();

        if (landscapeVod) {
            String landscapePoster;
            landscapePoster = Tools.getAsset(data, "thumbnail");
            if (landscapePoster == null) {
                landscapePoster = Tools.getAsset(data, "background");
            }
            if (landscapePoster != null) {
                imageUrl = landscapePoster;
            }
        }
        if (imageUrl == null) {
            imageUrl = Tools.getAsset(data, "logo");
            if (imageUrl == null) {
                imageUrl = Tools.getAsset(data, "thumbnail");
            }
        }
        return imageUrl;
    }

    /**
     * Reads data before its null check, so it must run after data is set. The lock image or poster
     * is redrawn only when the lock state differs from lastLockedState or that field is null,
     * which keeps periodic calls from reloading images.
     */
    public void renderData(Date timeNow)
    {
        //only update image in case of locked state
        boolean locked = BackendProxy.getInstance().mContentManager.isLockedContent(data);
        if (!locked) {
            locked = BackendProxy.getInstance().mContentManager.isRatingLockedContent(data);
        }
        if (lastLockedState == null || locked != lastLockedState) {
            if (locked) {
                displayLocked();
            } else {
                displayPoster();
            }
        }
        lastLockedState = locked;
        if (data != null)
        {
            progressBar.setHidden(YES);
            String contentType = data.optString("contentType");

            //VOD && npvr (CATCHUP)
            Date programStartTime = Tools.getStartTime(data);
            Date programEndTime = Tools.getEndTime(data);
            // Catch-up means the program ended before timeNow; only ended programs and NPVR
            // entries, plus every VOD, look up a bookmark.
            boolean catchup = programEndTime != null && programEndTime.getTime() < timeNow.getTime();
            boolean validContentProgress = contentType.equalsIgnoreCase(ContentType.VOD) || ((contentType.equalsIgnoreCase(ContentType.PROGRAM) || contentType.equalsIgnoreCase(ContentType.NPVR)) && catchup);
            if (validContentProgress)
            {
                String contentId = Tools.getId(data);
                // NPVR entries are looked up by their own "id"; others use Tools.getId.
                if (contentType.equalsIgnoreCase(ContentType.NPVR) && data.has("id")) {
                    contentId = data.optString("id");
                }
                //**** show progress of content if exists bookmark
                JSONObject bookmark = BackendProxy.getInstance().mBookmarkManager.getBookmark(contentId);
                if (bookmark != null)
                {
                    // A bookmark without a duration gets the item's "duration", which is 0 if the
                    // item has none either.
                    if (!bookmark.has("duration")) {
                        JSONHelper.put(bookmark,"duration", data.optLong("duration"));
                    }
                    if (bookmark.has("duration"))
                    {
                        //show progress bar only in case of landscape layouts
                        progressBar.setHidden(isLandscape() ? NO : YES);

                        //calculate progress to show it by progress bar
                        long position = bookmark.optLong("position");
                        long duration = bookmark.optLong("duration");
                        // Example: position 600000 and duration 2400000 give 0.25. A zero duration
                        // gives Infinity or NaN from the float division rather than an exception.
                        float progress = (float)position / (float)duration;
                        progressBar.setProgress(progress);
                    }
                }
            }

            if (contentType.equalsIgnoreCase(ContentType.PROGRAM)) {
                if (programStartTime != null && programEndTime != null) {
                    // Only a program airing strictly between its start and end shows live
                    // progress, computed the same way as in setPostData; this also sets progress
                    // bar visibility on portrait cards, unlike the bookmark case.
                    if (programStartTime.getTime() < timeNow.getTime() && programEndTime.getTime() > timeNow.getTime())
                    {
                        long totalTime = programEndTime.getTime() - programStartTime.getTime();
                        long elapsedTime = timeNow.getTime() - programStartTime.getTime();
                        float progress = (float) elapsedTime / totalTime;
                        progressBar.setHidden(NO);
                        progressBar.setProgress(progress);
                    }
                }

            }
        }
    }

    public void updateData(JSONObject data) {}
    @Override
    public void update() {}
    /**
     * Sizes the images, then adjusts title visibility: an unfocused cell shows it, but a portrait
     * VOD always hides it. For a VOD whose frame is taller than wide, the portrait sizing is
     * applied again using the frame width, because arrangeImageHeight compared cellWidth instead.
     */
    public void arrange() {
        int width = getFrameWidth();
        int height = getFrameHeight();

        arrangeImageHeight();

        if (focused == NO) {
            title.setHidden(NO);
        }

        if (data != null)
        {
            String contentType = data.optString("contentType");
            if (contentType.equalsIgnoreCase(ContentType.VOD)) {
                if (!isLandscape()) title.setHidden(YES);
                if (width < height) {
                    int leftRightMargin = (width < height) ? dpToPx(13) : ((focused == YES) ? 0 : dpToPx(33));
                    int topMargin = (width < height) ? dpToPx(7) : ((focused == YES) ? 0 : dpToPx(12));
                    imageHolder.setFrameEx(0, topMargin, ViewGroup.LayoutParams.MATCH_PARENT, height - leftRightMargin);
                    image.setFrameEx(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, height - leftRightMargin);
                }
            }
            boolean isArtists = contentType.equalsIgnoreCase("ARTIST") || contentType.equalsIgnoreCase("CONCERT") || contentType.equalsIgnoreCase("VIDEO_CLIP");
            if (!isArtists) {
                // Artist, concert and clip titles keep the line height set by applyFont in
                // setPostData.
                title.setLineHeight(dpToPx(17));
            }

        }
    }

    /**
     * Restores "cover" scaling, which displayLocked replaced with "contain", before reloading the
     * stored poster; a null imagePoster leaves the image as it is.
     */
    public void displayPoster() {
        image.setBackgroundSize("cover");
        if (imagePoster != null)
            setImagePoster(imagePoster);
    }

    public void setImagePoster(String imagePoster) {
        runOnUiThread(() -> {
            // Chooses the image type from the card's shape at the moment the task runs on the UI
            // thread.
            ImageLoader.ImageType type = isLandscape() ?
                    ImageLoader.ImageType.LANDSCAPE : ImageLoader.ImageType.PORTRAIT;
            ImageLoader.load(imagePoster, image.mIcon, true, type, new ImageLoader.OnLoadImageListener() {
                        @Override
                        public void onImageLoaded() {
                        }

                        @Override
                        public void onErrorLoading() {

                        }
                    });
        });
    }
    /**
     * Sets this cell as Utility's pipTargetView before asking the application to play the trailer.
     */
    public void playFocusedContentTrailer(JSONObject content) {
        Utility.instance.pipTargetView = this;
        MyApplication.sharedInstance.playFocusedContentTrailer(content);
    }

    /**
     * A square frame counts as portrait.
     */
    public boolean isLandscape() {
        return getFrameWidth() > getFrameHeight();
    }

    @Override
    public void focusOut(KeyEvent event) {
        int width = image.getFrameWidth();
        // Stops the picture-in-picture player and brings the poster back from behind the preview.
        super.focusOut(event);
        Utility.instance.stopPipPlayer();

        image.setHidden(NO);
        if (data != null)
        {
            String contentType = data.optString("contentType");
            // Because || binds tighter than the conditional, this reduces to hiding the title
            // exactly for a portrait VOD.
            title.setHidden(data != null ? (contentType.equalsIgnoreCase(ContentType.VOD) && !isLandscape()) : false || false);
            if (MyApplication.sharedInstance.isHomeViewActive()) {
                ((HomeView) MyApplication.sharedInstance.getTopView()).hideContentDetails();
            }
        }

        // focused is already NO after super.focusOut, so arrange restores the unfocused margins
        // before the preview is hidden.
        arrange();
        previewImage.setHidden(YES);
        // Tears down a player attached to this cell: signals the trailer timeout, removes the
        // view, stops it and clears the pip target.
        if (mPipPlayer != null) {
            Utility.instance.dispatchEventName("STOP_PLAY_TRAILER_TIMEOUT");
            removeView(mPipPlayer);
            mPipPlayer.stop();
            mPipPlayer = null;
            Utility.instance.pipTargetView = null;
        }
    }

    @Override
    public void focusIn(KeyEvent event) {
        // super.focusIn runs first, so arrange sees the focused state and drops the margins,
        // except for portrait VOD sizing.
        super.focusIn(event);
        arrange();
        title.setHidden(YES);

        // Without a thumbnail and with no fallback in flight, the "background" asset is loaded.
        // Otherwise previewImageThumbnail is used, which is null after a failed fallback and then
        // yields the missing-asset artwork. Either way the poster is hidden behind the preview.
        if (previewImageThumbnail == null && backgroundLoaded == NO) {
            String background = Tools.getAsset(data, "background");
            loadPreviewImage(background);
            image.setHidden(YES);
            previewImage.setHidden(NO);
        } else {
            loadPreviewImage(previewImageThumbnail);
            image.setHidden(YES);
            previewImage.setHidden(NO);
        }
        if (data != null) {
        if (MyApplication.sharedInstance.isHomeViewActive())
            ((HomeView)MyApplication.sharedInstance.getTopView()).showContentDetails(YES,data);
        }
        // Runs even when data is null.
        playFocusedContentTrailer(data);
    }
}
