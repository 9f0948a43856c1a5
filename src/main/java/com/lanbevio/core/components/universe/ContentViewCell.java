/*
 * A grid cell that shows one content item as a poster with a title, channel logo, reminder and
 * last-chance badges and a thin progress bar, all built from a JSON item. init builds the view
 * tree once, then runs setSkinTheme and layoutViews. setData wraps the JSON in a fresh
 * ContentModel in mContentModel, chooses poster image, badges and title by content kind, and lays
 * the views out again. Live items add the cell to RefreshManager's queue. When update is called,
 * it checks whether the channel's stored current program has ended, then promotes a later program
 * or asks the program guide, and re-runs setData on the UI thread.
 */
package com.lanbevio.core.components.universe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.backend.managers.RefreshManager;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.interfaces.OnJsonResult;
import com.mivanix.orbitnow.interfaces.ServiceDelegate;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.model.Model;
import com.mivanix.orbitnow.utils.ColorManager;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UILabel;
import com.lanbevio.core.components.UIProgressBar;
import com.lanbevio.core.components.cells.UniverseContentCell;
import com.ixnenex.network.ImageLoader;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the ServiceDelegate callbacks, only serviceDidFinishLoading does anything: it stops any
 * animation on the poster.
 */
public class ContentViewCell extends UniverseContentCell implements ServiceDelegate {
    protected UIImageView mPoster;
    protected UIImageView mLastChanceIcon;
    protected UIImageView mReminderIcon;
    /**
     * A plain ImageView filled through ImageLoader; setChannelLogo shows it only when the model
     * has a program channel logo URL.
     */
    protected ImageView mChannelLogo;
    protected GradientDrawable mGradient;
    /**
     * Primary-to-secondary badge background, replaced by a new instance before each badge is set
     * up, so each badge gets its own drawable rather than sharing one.
     */
    protected GradientDrawable mIconGradient;
    /**
     * Holds the title; layoutViews shows it only for program items.
     */
    protected FrameLayout mInfoHolder;

    protected UILabel mContentTitle;
    protected UIProgressBar mProgressBar;
    protected boolean mIsPosterLandscape;
    protected ImageView mBottomShadow;

    public ContentViewCell(Context context) {
        super(context);
    }

    public void setIsPosterLandscape(boolean landscape) {
        mIsPosterLandscape = landscape;
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        // The default of 125 by 185 dp applies only when no size was set before init, because
        // layout code below (logo margin, reminder offset, shadow height) reads mCellSize.
        if (mCellSize == null) {
            mCellSize = new Point(dpToPx(125), dpToPx(185));
        }

        mPoster = new UIImageView(context);
        // FIT_XY stretches the image to the full poster box whatever its aspect ratio, so
        // landscape, square and portrait art all fill the cell.
        mPoster.getIcon().setScaleType(ImageView.ScaleType.FIT_XY);
        mLastChanceIcon = new UIImageView(context);
        mLastChanceIcon.setImageResource(getResourceId("clock_icon"));
        mLastChanceIcon.hide();

        mReminderIcon = new UIImageView(context);
        mReminderIcon.setImageResource(getResourceId("reminder_white"));
        mReminderIcon.hide();

        mChannelLogo = new ImageView(context);
        mChannelLogo.setElevation(5);

        mProgressBar = new UIProgressBar(context);
        mProgressBar.hide();
        // The bar is a child of the poster, so its BOTTOM gravity from layoutViews pins it to the
        // poster's lower edge.
        mPoster.addView(mProgressBar);

        mInfoHolder = new FrameLayout(context);

        mContentTitle = new UILabel(context);
        mContentTitle.getLabel().setSingleLine(false);
        mContentTitle.getLabel().setMaxLines(2);
        mContentTitle.setTextGravity(Gravity.CENTER);
        // Kids mode uses larger font settings; in both modes, auto-size shrinks the two-line title
        // in steps of 1, down to 12, from 15 (kids) or 14.
        if (isKids()) {
            applyFont(mContentTitle.getLabel(), 20, 15, getColor("orbit_white"));
            autoSizeTextTypeUniformWithConfiguration(mContentTitle.getLabel(), 12, 15, 1);
        } else {
            applyFont(mContentTitle.getLabel(), 13, 14, getColor("orbit_white"));
            autoSizeTextTypeUniformWithConfiguration(mContentTitle.getLabel(), 12, 14, 1);
        }

        mBottomShadow = new ImageView(context);
        mBottomShadow.setElevation(5);
        mBottomShadow.setVisibility(GONE);


        // Add order sets drawing order: the shadow, last-chance badge and logo are added after the
        // poster image so they draw above it, and the reminder badge is added to the cell last so
        // it sits above the poster and info holder.
        addView(mPoster);
        mPoster.addView(mBottomShadow);
        mPoster.addView(mLastChanceIcon);
        mPoster.addView(mChannelLogo);


        addView(mInfoHolder);
        mInfoHolder.addView(mContentTitle);
        addView(mReminderIcon);

        // setSkinTheme must run before layoutViews and after the children exist, since it sets the
        // badges' layout params and backgrounds.
        setSkinTheme();
        layoutViews();
        setClickEffect();

        return this;
    }

    @Override
    public void setSkinTheme() {

        final int mPrimary = ColorManager.getInstance().getPrimaryDefault();
        final int mSecondary = ColorManager.getInstance().getSecondaryDefault();
        // Both colours are fully transparent, so the shadow starts with no visible
        // fill.
        mGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.TRANSPARENT, Color.TRANSPARENT});
        mBottomShadow.setBackground(mGradient);
        mIconGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mPrimary, mSecondary});
        // The radius set here is half of the 18 dp badge size, which turns the gradient into a
        // circle.
        setLastChanceIconParams();
        mIconGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mPrimary, mSecondary});
        setReminderIconParams();
    }


    @Override
    public void updateUI() {
        super.updateUI();
        mProgressBar.updateUI();
    }

    protected int obtainOverlayHeight() {
        return (dpToPx(D.OVERLAY_HEIGHT));
    }
    protected int obtainOverlayTopMargin() {
        return (dpToPx(D.OVERLAY_TOP_MARGIN));
    }


    /**
     * Places an 18 dp circular badge 6 dp in from the poster's top-start corner, with a 12 dp icon
     * centred in it.
     */
    public void setLastChanceIconParams() {
        int mOverlaySize = dpToPx(18);
        int mIconSize = dpToPx(12);
        int mMargin = dpToPx(6);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mOverlaySize, mOverlaySize);
        params.gravity = Gravity.START | Gravity.TOP;
        params.setMarginStart(mMargin);
        params.topMargin = mMargin;
        mLastChanceIcon.setLayoutParams(params);
        mLastChanceIcon.setImageSize(mIconSize, mIconSize, Gravity.CENTER);
        mIconGradient.setCornerRadius(mOverlaySize / 2f);
        mLastChanceIcon.setBackground(mIconGradient);
    }


    /**
     * Same 18 dp circle as the last-chance badge, but placed near the bottom of the cell instead
     * of the top.
     */
    public void setReminderIconParams() {
        int mOverlaySize = dpToPx(18);
        int mIconSize = dpToPx(12);
        int mMargin = dpToPx(6);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mOverlaySize, mOverlaySize);
        params.gravity = Gravity.START | Gravity.TOP;
        params.setMarginStart(mMargin);
        // The badge ends 6 dp above the overlay band: cell height minus overlay top margin,
        // overlay height, 18 dp badge and 6 dp gap. With the default 185 dp cell, that is 185 − 24
        // dp − OVERLAY_TOP_MARGIN − OVERLAY_HEIGHT.
        params.topMargin = mCellSize.y - obtainOverlayTopMargin() - obtainOverlayHeight() - mOverlaySize - mMargin;
        mReminderIcon.setLayoutParams(params);
        mReminderIcon.setImageSize(mIconSize, mIconSize, Gravity.CENTER);
        mIconGradient.setCornerRadius(mOverlaySize / 2f);
        mReminderIcon.setBackground(mIconGradient);
    }

    @Override
    protected void layoutViews() {
        // The logo box is 50 by 30 dp, centred horizontally near the poster bottom.
        Point mLogoSize = new Point(dpToPx(50), dpToPx(30));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mCellSize.x, mCellSize.y);
        params.gravity = Gravity.TOP;
        mPoster.setLayoutParams(params);

        // A 3 dp strip; setBottomShadowLayout uses the same 3 dp to lift the shadow above it.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(3));
        progressParams.gravity = Gravity.BOTTOM;
        mProgressBar.setLayoutParams(progressParams);

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(mLogoSize.x, mLogoSize.y);
        logoParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Sets the logo's bottom 12 dp above the poster's lower edge; with the default 185 dp
        // height, the top margin is 185 − 30 − 12 = 143 dp.
        logoParams.topMargin = mCellSize.y - mLogoSize.y - dpToPx(12);
        mChannelLogo.setLayoutParams(logoParams);
        setBottomShadowLayout();

        // Every layout pass leaves the info holder hidden, except for a program item's title.
        mInfoHolder.setVisibility(mContentModel != null && mContentModel.isProgram() ? VISIBLE : GONE);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
        // Null data means a placeholder: startShimmer runs and the views keep whatever they last
        // showed.
        if (data == null) {
            startShimmer();
            return;
        }
        // Clearing the pending animation and Glide request keeps an image requested for a previous
        // item from landing in this cell.
        clearAnimation();
        stopLastGlideRequest();

        mProgressBar.hide();
        // Starts hidden; setChannelLogo shows it again for live and program items that have a logo
        // URL.
        mChannelLogo.setVisibility(GONE);
        mContentModel = new ContentModel();
        mContentModel.data = data;

        if (Tools.isNullOrEmpty(mContentModel.getContentId())) {
            mContentModel.getId();
        }
        if (mContentModel.isLive()) {
            RefreshManager.getInstance().addToQueue(this);
        }

        // The poster is set for every kind first; the live branch below may replace it with a
        // locked image or the current program's poster.
        setPosterImage();

        boolean hasReminder = BackendProxy.getInstance().mReminderManager.hasReminder(mContentModel.getId());
        if (hasReminder) {
            mReminderIcon.show();
        } else {
            mReminderIcon.hide();
        }

        // The title is the program name, or the content name when that is empty, followed by the
        // season-episode suffix.
        String mTitle = mContentModel.getProgramName();
        if (Tools.isNullOrEmpty(mTitle)) {
            mTitle = mContentModel.getContentName();
        }
        mTitle += mContentModel.getProgramSeasonEpisode();

        mContentTitle.setText(mTitle);

        // For a live item, a parental lock or low rating shows the locked landscape image;
        // otherwise the current program's poster is loaded, if there is a current program.
        if (mContentModel.isLive()) {
            mContentTitle.setText(mTitle);
            boolean lockedForParent = BackendProxy.getInstance().mContentManager.isParentLocked(mContentModel)
                    || BackendProxy.getInstance().mParentalControlManager.isLowRated(mContentModel);

            if (lockedForParent) {
                mPoster.setImageResource(getResourceId("img_locked_landscape"));
            } else {

                if (mContentModel.hasCurrentProgram()) {
                    ImageLoader.load(mContentModel.getContentAsset(mContentModel.getCurrentProgram(), "poster"), mPoster.mIcon,
                            ImageLoader.ImageType.LANDSCAPE);
                }
            }
            setChannelLogo();
        } else if (mContentModel.isProgram()) {
            showInfoBanner();
            mContentTitle.setText(mTitle);
            setChannelLogo();
            mLastChanceIcon.hide();
            // The clock badge shows only for catch-up content that is not network-recorded and is
            // flagged as last chance; otherwise the hide above stands.
            if ((mContentModel.isCatchupProgram() || mContentModel.isCatchup()) && !mContentModel.isNPVR() && mContentModel.isLastChance()) {
                mLastChanceIcon.show();
            }
        } else {
            // Other kinds show the bare content name, without the season-episode suffix.
            String mName = mContentModel.getContentName();
            mContentTitle.setText(mName);
            mProgressBar.hide();
        }

        // layoutViews recomputes the info holder's visibility from the new model, so for
        // non-program items it ends up hidden whatever ran above.
        layoutViews();
    }

    /**
     * Any exception from Glide is printed and swallowed so setData can go on.
     */
    private void stopLastGlideRequest() {
        if (mPoster != null) {
            try {
                Glide.with(mPoster.mIcon.getContext()).clear(mPoster.mIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Image type follows content kind: landscape for live, program, catch-up, news, game,
     * application and EPG-linked items; square for channel and music-like items; portrait for
     * everything else.
     */
    protected void setPosterImage() {
        final boolean parentLocked = BackendProxy.getInstance().mContentManager.isParentLocked(mContentModel);
        final boolean lowRated = BackendProxy.getInstance().mParentalControlManager.isLowRated(mContentModel);
        ImageLoader.ImageType mImageType = ImageLoader.ImageType.PORTRAIT;
        boolean isPortrait = false;
        if (mContentModel.isLive() || mContentModel.isLiveProgram()
                || mContentModel.isCatchupProgram() || mContentModel.isNews() || mContentModel.isCatchup()
                || mContentModel.isProgram() || mContentModel.isGame() || mContentModel.isApplication() || mContentModel.hasEpgChannelId()) {
            mImageType = ImageLoader.ImageType.LANDSCAPE;
        } else if (mContentModel.isChannel() || mContentModel.isRadio() || mContentModel.isMusic() || mContentModel.isArtist() || mContentModel.isConcert() || mContentModel.isAlbum()) {
            mImageType = ImageLoader.ImageType.SQUARE;
        } else {
            isPortrait = true;
        }

        // Locked or low-rated items get the locked background in the chosen shape, with the logo
        // hidden.
        if (parentLocked || lowRated) {
            ImageLoader.loadLockedBackground(mPoster.getIcon(), mImageType);
            mChannelLogo.setVisibility(GONE);
        } else {
            String mUrl = mContentModel.getJustPoster();
            // Only non-portrait items fall back from poster to thumbnail, and then to the
            // background image; a portrait item with no poster still goes to the load call and
            // relies on its error handler.
            if (Tools.isNullOrEmpty(mUrl) && !isPortrait) {
                mUrl = mContentModel.getThumbnail();
            }

            if (Tools.isNullOrEmpty(mUrl) && !isPortrait) {
                ImageLoader.load(mContentModel.getBackgroundImage(false), mPoster.mIcon, mImageType);
                return;
            }
            final boolean finalIsPortrait = isPortrait;
            final ImageLoader.ImageType finalImageType = mImageType;
            // The URL fallback is already done, so onImageLoaded has nothing to do; only failures
            // are handled.
            ImageLoader.load(mUrl, mPoster.mIcon, isPortrait, mImageType, new ImageLoader.OnLoadImageListener() {
                @Override
                public void onImageLoaded() {
                }

                @Override
                public void onErrorLoading() {
                    // After a failed load, a portrait VOD item retries with the other-language
                    // poster and a non-portrait item with the background image, both on the UI
                    // thread; portrait non-VOD items get no retry.
                    if (finalIsPortrait) {
                        if (mContentModel.isVOD()) {
                            runOnUiThread(() -> {
                                ImageLoader.load(mContentModel.getOtherLangPoster(), mPoster.mIcon, finalImageType);
                            });
                        }
                    } else {
                        runOnUiThread(() -> {
                            ImageLoader.load(mContentModel.getBackgroundImage(false), mPoster.mIcon, finalImageType);
                        });

                    }
                }
            });
        }
    }

    public void setChannelLogo() {

        String url = mContentModel.getProgramChannelLogo();
        if (!Tools.isNullOrEmpty(url)) {
            ImageLoader.load(url, mChannelLogo, ImageLoader.ImageType.SQUARE);
            mChannelLogo.setVisibility(VISIBLE);
            // The bottom shadow is shown only with the logo, so the logo has a darker strip behind
            // it.
            mBottomShadow.setVisibility(VISIBLE);
        } else {
            mChannelLogo.setVisibility(GONE);
            mBottomShadow.setVisibility(GONE);
        }
        // Re-run so the shadow's bottom margin matches the progress bar's current visibility.
        setBottomShadowLayout();
    }

    @Override
    public void updateData(JSONObject json) {
        super.updateData(json);
    }

    public void hideInfoBanner() {
        mInfoHolder.setVisibility(GONE);
    }

    public void showInfoBanner() {
        mInfoHolder.setVisibility(VISIBLE);
    }

    @Override
    public void setCellSize(Point size) {
        // This overload uses 10 dp of right spacing and no bottom spacing.
        setCellSize(size, dpToPx(10), 0);
    }

    /**
     * Corner radius of the poster in pixels.
     */
    @Override
    protected int getPosterRadius() {
        // Kids mode uses a 30 dp corner radius, otherwise 10 dp; the outline provider set in
        // setCellSize reads this value each time an outline is computed.
        if (isKids()) {
            return dpToPx(30);
        }
        return dpToPx(10);
    }

    @Override
    public void setCellSize(Point size, int right, int bottom) {
        // Store the size before any layout call, because layoutCell, layoutViews and
        // setReminderIconParams all read the cell height.
        mCellSize = size;
        mCellBottom = bottom;
        mCellRight = right;
        layoutCell();
        layoutViews();
        setReminderIconParams();
        mPoster.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle uses the view's size at the time the outline is computed, so the
                // rounded clip follows later resizes.
                outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), getPosterRadius());
            }
        });
        mPoster.setClipToOutline(true);
    }

    @Override
    public void update() {
        // Works on a fresh model built from the base class's data rather than on mContentModel;
        // with no data, or for packages and recorded content, there is nothing to refresh.
        if (data == null) {
            return;
        }
        ContentModel item = new ContentModel();
        item.data = data;
        if (item.isNPVRPackage() || item.isPackage() || item.hasRecorderContent()) {
            return;
        }

        ContentModel program = new ContentModel();

        String trueType = item.getTrueType();
        boolean hasProgram = trueType != null && trueType.equals("PROGRAM");

        // A live item whose true type is PROGRAM is itself the program, so it is written into the
        // channel as current if missing.
        boolean getProgramIfNotAvailable = hasProgram && item.isLive();

        if (item.isChannel() || item.isProgram() || getProgramIfNotAvailable) {
            boolean fetchCurrent = true;
            Date currentDate = new Date();
            JSONObject channel = item.getChannel();

            if (channel == null) {
                return;
            }
            JSONObject currentProgram = channel.optJSONObject("currentProgram");
            // If the channel has no stored current program, program.data stays unset, and the
            // ended-program check below finds no past end date.
            if (currentProgram != null) {
                // program holds the channel's stored current program, read before any overwrite
                // below.
                program.data = currentProgram.optJSONObject("current");
            }
            if (getProgramIfNotAvailable) {
                if (!channel.has("currentProgram")) {
                    JSONHelper.put(channel, "currentProgram", new JSONObject());
                }
                JSONHelper.put(channel.optJSONObject("currentProgram"), "current", item.data);
                // Setting currentProgram here skips the fetch branch, but the end-date check still
                // tests the program that was stored before the overwrite.
                currentProgram = item.data;
            }

            if (currentProgram != null) {
                Date mCurrentEndDate = program.getEndDate();
                // For example, if the stored program ended at 10:00 and it is now 10:05, the first
                // next program ending after 10:05 becomes current and is removed from the list
                // (earlier entries stay). setData then re-runs on the UI thread; if none
                // qualifies, the guide is asked.
                if (mCurrentEndDate != null && mCurrentEndDate.before(currentDate)) {

                    // The current program has ended: promote the first upcoming one still running
                    JSONArray mNextPrograms = item.getNextPrograms();
                    if (mNextPrograms != null && mNextPrograms.length() > 0) {
                        int mLength = mNextPrograms.length();
                        for (int i = 0; i < mLength; i++) {
                            JSONObject mNext = mNextPrograms.optJSONObject(i);
                            program.data = mNext;
                            Date mNextDate = program.getEndDate();
                            if (mNextDate != null && mNextDate.after(currentDate)) {
                                JSONHelper.put(channel.optJSONObject("currentProgram"), "current", mNext);
                                mNextPrograms.remove(i);
                                fetchCurrent = false;
                                runOnUiThread(() -> {
                                    setData(data);
                                });
                                break;
                            }
                        }
                    }
                    if (fetchCurrent) {
                        fetchCurrentProgram(data);
                    }
                }
            } else {
                // No current program is stored, so one is fetched.
                fetchCurrentProgram(data);
            }
        }
        // Runs on every path past the early returns, including while a fetch is still pending; the
        // fetch re-renders through setData when it answers.
        refreshData();
    }

    /**
     * The parameter is the cell's own item JSON; its id is the only one requested.
     */
    protected void fetchCurrentProgram(JSONObject channel) {
        JSONArray mIds = new JSONArray();
        ContentModel item = new ContentModel();
        item.data = channel;
        mIds.put(item.getId());
        BackendProxy.getInstance().mProgramGuideManager.loadCurrentProgram(mIds, 2, 0, 0L, new OnJsonResult() {
            @Override
            public void onResult(JSONObject object) {
                // An empty or null response leaves the cell as it is.
                if (object == null || object.length() == 0) {
                    return;
                }
                JSONArray names = object.names();
                if (names == null) {
                    return;
                }
                for (int i = 0; i < names.length(); i++) {
                    String key = names.optString(i);
                    JSONObject value = JSONHelper.getJSONObject(object, key);
                    if (value == null) {
                        continue;
                    }
                    // Dates in current, prev and next are normalised before storing, so update's
                    // end-date comparisons work on the stored data.
                    Model.fixProgramDates(value.optJSONObject("current"));
                    Model.fixProgramsDates(value.optJSONArray("prev"));
                    Model.fixProgramsDates(value.optJSONArray("next"));
                    // Each non-null entry in the response overwrites currentProgram on the item
                    // and triggers its own setData on the UI thread.
                    JSONHelper.put(channel, "currentProgram", value);
                    runOnUiThread(() -> setData(channel));
                }
            }
        });
    }

    public void setBottomShadowLayout() {
        // The shadow is a sixth of the cell height; with the default 185 dp height, that is about
        // 30 dp, after integer division of the pixel value.
        int mDesiredHeight = mCellSize.y / 6;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mDesiredHeight);
        params.gravity = Gravity.START | Gravity.BOTTOM;
        // When the 3 dp progress bar is showing, the shadow sits just above it instead of covering
        // it.
        if (mProgressBar.getVisibility() == VISIBLE) {
            params.bottomMargin = dpToPx(3);
        }
        mBottomShadow.setLayoutParams(params);
    }

    public void showProgressBar() {
        // A bar with zero progress stays hidden, so items not yet started show no empty strip.
        if (mProgressBar != null && mProgressBar.getProgress() > 0) {
            mProgressBar.show();
        }

    }

    /**
     * Empty, so a null setData call leaves the cell's views unchanged.
     */
    public void startShimmer() {

    }

    protected void refreshData() {
        // Both steps are posted to the UI thread, so this may be called from update off the main
        // thread.
        runOnUiThread(() -> {
            ContentModel item = new ContentModel();
            item.data = getData();
            if (item.hasRecorderContent()) {
                return;
            }
            // Only a bar already showing is touched: the test reads the progress of the model from
            // the last setData, but the new value comes from the current data.
            if (!mProgressBar.isHidden()) {
                if (mContentModel.getContentProgress() > 0) {
                    mProgressBar.setProgress(item.getContentProgress());
                } else {
                    mProgressBar.hide();
                }
            }
        });
        // Posted separately after the progress update, so layout sees the bar's new visibility.
        runOnUiThread(this::layoutViews);
    }


    @Override
    public void serviceWillStartLoading() {

    }

    @Override
    public void serviceDidFinishLoading() {
        if (mPoster != null) {
            mPoster.clearAnimation();
        }
    }

    @Override
    public void serviceDataUpdate(JSONObject object) {

    }

    @Override
    public void serviceDataUpdate() {

    }
}
