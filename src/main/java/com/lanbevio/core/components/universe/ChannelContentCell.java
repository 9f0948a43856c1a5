/*
 * Channel tile for the content grid, also used as an "add" placeholder that shows only a centred
 * plus button. setData resets the tile, picks the logo size and the favourite, lock and catch-up
 * badges using the backend managers, then calls layoutViews to apply them. A gradient background
 * behind an inset poster serves as the selection ring, toggled by showSelected. Kids mode changes
 * the lock artwork, the poster colour and the corner radius.
 */
package com.lanbevio.core.components.universe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.utils.ColorManager;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageButton;
import com.ixnenex.network.ImageLoader;

import org.json.JSONObject;

public class ChannelContentCell extends ContentViewCell {

    private UIImageButton mUIPlus;
    protected ImageView mFavoriteIcon;
    protected ImageView mLockedIcon;
    protected ImageView mCatchupIcon;
    protected Point mChannelLogoSize;
    protected int[] mColors;
    protected GradientDrawable mSelectionGradient;

    public ChannelContentCell(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {

        int color_primary = ColorManager.getInstance().getPrimaryDefault();
        int color_secondary = ColorManager.getInstance().getSecondaryDefault();

        // Created before super.init: layoutViews uses mUIPlus without a null check, unlike the
        // badge fields, so it must exist before any layoutViews call; it is added last so it draws
        // above the poster.
        mUIPlus = new UIImageButton(context);
        ImageLoader.loadImageById("plus",ColorManager.getInstance().getHexPrimaryDefault(), mUIPlus.getIcon() );
        mUIPlus.hide();
        mUIPlus.setEnabled(false);

        super.init(context);

        mColors = new int[]{color_primary, color_secondary};

        // Channel tiles show no progress bar, so it is detached from the view tree.
        mProgressBar.removeFromParent();

        mFavoriteIcon = new ImageView(context);
        mFavoriteIcon.setImageResource(this.getResourceId("like_white"));
        mPoster.addView(mFavoriteIcon);

        mLockedIcon = new ImageView(context);
        if(this.isKids())
            ImageLoader.loadImageById("kids_lock", mLockedIcon);
        else
            ImageLoader.loadImageById("parental_control", mLockedIcon);
        mPoster.addView(mLockedIcon);

        mCatchupIcon = new ImageView(context);
        ImageLoader.loadImageById("catchup", mCatchupIcon);
        mPoster.addView(mCatchupIcon);

        // A top-left to bottom-right gradient with the poster's corner radius, set as the cell
        // background; showSelected switches it on and off.
        mSelectionGradient = new GradientDrawable();
        mSelectionGradient.setOrientation(GradientDrawable.Orientation.TL_BR);
        mSelectionGradient.setShape(GradientDrawable.RECTANGLE);
        mSelectionGradient.setCornerRadius(getPosterRadius());

        setBackground(mSelectionGradient);

        if(isKids())
            mPoster.setBackgroundColor(getColor("channel_background_kids"));
        else
            mPoster.setBackgroundColor(getColor("image_btn_bg"));

        addView(mUIPlus);

        return this;
    }

    @Override
    protected void layoutViews() {
        super.layoutViews();

        int inset = dpToPx(2);
        int addSize = dpToPx(30);

        // The poster is 2dp smaller than the cell and centred, leaving a 1dp band of the
        // background visible on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mCellSize.x - inset, mCellSize.y - inset);
        params.gravity = Gravity.CENTER;
        mPoster.setLayoutParams(params);

        // mChannelLogoSize is set only by setData, and cleared for the "add" entry. Without it
        // the logo keeps its earlier layout and visibility.
        if(mChannelLogoSize != null){
            params = new FrameLayout.LayoutParams(mChannelLogoSize.x, mChannelLogoSize.y);
            params.gravity = Gravity.CENTER;
            mChannelLogo.setLayoutParams(params);
            mChannelLogo.setVisibility(VISIBLE);
        }

        // Badges are 12dp squares 10dp above the poster bottom: favourite at the start and
        // catch-up at the end, both 13dp in, and the lock centred.
        int sizeIcon = dpToPx(12);
        int m_side = dpToPx(13);
        int m_bottom = dpToPx(10);

        if(mFavoriteIcon != null){
            params = new FrameLayout.LayoutParams(sizeIcon, sizeIcon);
            params.gravity = Gravity.BOTTOM | Gravity.START;
            params.setMarginStart(m_side);
            params.bottomMargin = m_bottom;
            mFavoriteIcon.setLayoutParams(params);
        }

        if(mLockedIcon != null){
            params = new FrameLayout.LayoutParams(sizeIcon, sizeIcon);
            params.gravity = Gravity.CENTER | Gravity.BOTTOM;
            params.bottomMargin = m_bottom;
            mLockedIcon.setLayoutParams(params);
        }

        if(mCatchupIcon != null){
            params = new FrameLayout.LayoutParams(sizeIcon, sizeIcon);
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.setMarginEnd(m_side);
            params.bottomMargin = m_bottom;
            mCatchupIcon.setLayoutParams(params);
        }
        params = new FrameLayout.LayoutParams(addSize, addSize);
        params.gravity = Gravity.CENTER;
        mUIPlus.setLayoutParams(params);
    }

    @Override
    public void setData(JSONObject data) {
        // A null item starts the shimmer and returns early, leaving the previous data and layout
        // untouched.
        if (data == null) {
            startShimmer();
            return;
        }

        clearAnimation();

        this.data = data;

        mContentModel = new ContentModel();
        mContentModel.data = data;

        // All badges are reset to invisible and only the checks below reveal them, so a reused
        // cell never keeps an old badge.
        mFavoriteIcon.setVisibility(INVISIBLE);
        mLockedIcon.setVisibility(INVISIBLE);
        mCatchupIcon.setVisibility(INVISIBLE);

        if(!data.optString("id").equals("add")) {
            mContentTitle.hide();
            mUIPlus.hide();


            // When a favourite version exists, the model reads from it, but the favourite and lock
            // checks below still use the incoming data.
            if(mContentModel.getContentFavorite() != null) mContentModel.data = mContentModel.getContentFavorite();

            ImageLoader.load(mContentModel.getDarkChannelLogo(), mChannelLogo, ImageLoader.ImageType.SQUARE);

            // A missing channelType reads as 0 through optInt and takes this branch: an 80x48dp
            // logo plus badges. Type 1 gets a 64x64dp logo and no badges, and is highlighted only
            // when isSelected is true.
            if (data.optInt("channelType") != 1) {
                mChannelLogoSize = new Point(dpToPx(80), dpToPx(48));
                showSelected(false);

                boolean isFavorite = BackendProxy.getInstance().mFavoriteManager.isFavorite(data);
                boolean isLocked = BackendProxy.getInstance().mContentManager.isLockedContent(data);

                if(isFavorite) mFavoriteIcon.setVisibility(VISIBLE);
                if(isLocked) mLockedIcon.setVisibility(VISIBLE);
                if(mContentModel.hasCatchup() &&  mContentModel.hasEpgChannelId()){
                    mCatchupIcon.setVisibility(VISIBLE);
                }
            } else {
                mChannelLogoSize = new Point(dpToPx(64), dpToPx(64));
                showSelected(false);

                if(data.has("isSelected") && data.optBoolean("isSelected")){
                    showSelected(true);
                }
            }
        } else {
            // "add" placeholder cell: show the plus button instead of a logo
            mChannelLogo.setVisibility(GONE);
            mChannelLogoSize = null;
            mUIPlus.show();
        }

        // layoutViews runs last so the logo size chosen above takes effect.
        hideInfoBanner();

        mProgressBar.hide();

        layoutViews();
    }

    @Override
    protected int obtainOverlayHeight(){
        return 0;
    }

    @Override
    protected int getPosterRadius() {
        // Also used by init for the selection gradient's corner radius.
        if (this.isKids()) return this.dpToPx(30);
        else return this.dpToPx(20);
    }

    public void showSelected(boolean selected){
        // setColors gives the primary-to-secondary gradient; setColor with transparent replaces it
        // with one clear fill, hiding the ring.
        if(selected){
            mSelectionGradient.setColors(mColors);
        } else {
            mSelectionGradient.setColor(Color.TRANSPARENT);
        }
    }
}
