/*
 * Builds and binds one channel tile for the home screen. init creates a rounded holder with two
 * grey panels, a logo, a two-line name and a row of hidden badges. It also adds a hidden landscape
 * program image outside the holder. setData resets the image state and loads the logo and badges
 * from backend managers. It then chooses a live program, from the item or from the global channel,
 * and may ask the program guide for one asynchronously. Focus swaps the holder for the program
 * image, shows details and requests a trailer with this cell as the picture-in-picture target;
 * focusOut reverses this and tears the player down.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.madarat.orbittv.R;
import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.views.home.HomeView;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UILabel;
import com.ixnenex.network.ImageLoader;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeChannelCell extends UIComponent {
    /**
     * Defaults that init assigns again; setCellWidth and setCellHeight only store new values,
     * which are read the next time arrangeComponents runs.
     */
    private int cellWidth = dpToPx(92);
    private int cellHeight = dpToPx(135);
    UIComponent holder;
    UIComponent upperDiv;
    UIComponent downDiv;
    UIImageView icon;
    LinearLayout iconsContainer;
    UIImageView programImage;
    UILabel channelName;
    UIImageView lockIcon;
    UIImageView favoriteIcon;
    UIImageView catchupIcon;
    private final boolean trailerNotPlayed = false;
    /**
     * Program whose image is on screen. setData sets it only when it shows a program
     * synchronously; the guide callback path leaves it null. onErrorLoading reads it for the
     * background fallback.
     */
    private JSONObject currentProgramData;
    private Timer contentTrailerTimeout;


    public HomeChannelCell(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);

        recycleId = "HomeChannelCell";
        cellWidth = dpToPx(92);
        cellHeight = dpToPx(135);

        // One radius shared by the cell, holder and programImage so their rounded corners line up.
        int radious = dpToPx(10);
        setBorderRadius(radious);
        setClipChildren(true);

        holder = new UIComponent(context);
        addSubView(holder);
        // Provisional frame 7dp down; arrangeComponents below resets the holder to y 0, full width
        // and the computed height.
        holder.setFrameEx(0, dpToPx(7), cellWidth, cellHeight);
        holder.setTextAlign("center");
        holder.setBorderRadius(radious);

        upperDiv = new UIComponent(context);
        holder.addSubView(upperDiv);
        upperDiv.setBackgroundColor(Tools.parseColor("#393d43"));

        downDiv = new UIComponent(context);
        holder.addSubView(downDiv);
        downDiv.setBackgroundColor(Tools.parseColor("#393d43"));

        icon = new UIImageView(context);
        int icoPadding = dpToPx(12);
        holder.addSubView(icon);
        icon.setContentAlignment("center");
        icon.setBackgroundPosition("center");
        icon.setBackgroundSize("cover");


        channelName = new UILabel(context);
        holder.addSubView(channelName);
        channelName.setLineHeight(dpToPx(16));
        channelName.setFont(12, "#fafafa", "center");
        channelName.setAsMultiline(2);


        // Badge row of favorite, catchup and lock in that order, each 30x15dp, with the margin
        // placing it 5dp from the holder's top.
        iconsContainer = new LinearLayout(context);
        holder.addSubView(iconsContainer);
        FrameLayout.LayoutParams iconContainerLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        iconContainerLp.setMargins(0, dpToPx(5), 0, 0);
        iconsContainer.setLayoutParams(iconContainerLp);

        int iconSize = dpToPx(15);
        int iconWidth = dpToPx(30);

        favoriteIcon = new UIImageView(context);
        iconsContainer.addView(favoriteIcon);
        favoriteIcon.setImageResource(R.drawable.action_fav_32);
        favoriteIcon.setContentAlignment("center");
        favoriteIcon.setBackgroundSize("contain");
        favoriteIcon.setHidden(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconSize);
        params.gravity = Gravity.START | Gravity.TOP;
        favoriteIcon.setLayoutParams(params);

        catchupIcon = new UIImageView(context);
        iconsContainer.addView(catchupIcon);
        catchupIcon.setImageResource(R.drawable.action_catch_up_32);
        catchupIcon.setContentAlignment("center");
        catchupIcon.setBackgroundSize("contain");
        catchupIcon.setHidden(true);
        LinearLayout.LayoutParams catchupIconParams = new LinearLayout.LayoutParams(iconWidth, iconSize);
        catchupIconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        catchupIcon.setLayoutParams(catchupIconParams);
        // Load theme asset
        String catchupIconPath = BackendProxy.getInstance().mThemeManager.getAsset("catchup");
        // The bundled drawable stays unless the theme supplies an SVG path, and the same rule
        // applies to the lock asset below.
        if (!Tools.isNullOrEmpty(catchupIconPath)) {
            catchupIcon.setSVG(catchupIconPath);
        }

        lockIcon = new UIImageView(context);
        iconsContainer.addView(lockIcon);
        lockIcon.setImageResource(R.drawable.action_lock_32);
        lockIcon.setContentAlignment("center");
        lockIcon.setBackgroundSize("contain");
        lockIcon.setHidden(true);

        String lockAssetPath = BackendProxy.getInstance().mThemeManager.getAsset("parental_control");
        if (!Tools.isNullOrEmpty(lockAssetPath)) {
            lockIcon.setSVG(lockAssetPath);
        }
        LinearLayout.LayoutParams lockParams = new LinearLayout.LayoutParams(iconWidth, iconSize);
        lockParams.gravity = Gravity.END | Gravity.TOP;
        lockIcon.setLayoutParams(lockParams);

        // Added to the cell rather than the holder, so hiding the holder on focus leaves this
        // visible; its 260x144dp frame is far wider than the 92dp unfocused cell.
        addSubView(programImage = new UIImageView(context));
        programImage.setFrameEx(dpToPx(2), dpToPx(2), dpToPx(260), dpToPx(144));
        programImage.setBackgroundSize("cover");
        programImage.setBorderRadius(radious);
        programImage.setHidden(true);

        setScale(1.0f);
        setRTLComponents();
        arrangeComponents();
        setScale(1.0f);

        return this;
    }


    /**
     * Sets scaleX to -1 in RTL and to 1 otherwise on the name, logo and program image; setData
     * calls it again so a reused cell follows the current direction.
     */
    public void setRTLComponents() {
        channelName.setScaleX(MyApplication.sharedInstance.isRTL() ? -1.0f : 1.0f);
        icon.setScaleX(MyApplication.sharedInstance.isRTL() ? -1.0f : 1.0f);
        programImage.setScaleX(MyApplication.sharedInstance.isRTL() ? -1.0f : 1.0f);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
        setRTLComponents();
        this.data = data;

        // Load channel icon

        icon.unload();
        // Each bind clears the old images, program and fallback flags, so a reused cell neither
        // shows the previous channel's art nor skips the fallback chain.
        programImage.unload();
        currentProgramData = null;
        backgroundLoaded = false;
        logoLoaded = false;
        // The "add_more_favorites" id marks the tile that shows a plus SVG instead of a logo;
        // handleKeyboardEvent treats the same id as a favorites shortcut.
        if (this.data.optString("id").equalsIgnoreCase("add_more_favorites")) {
            icon.setBackgroundSize("auto");
            icon.setSVG(MyApplication.sharedInstance.getLayoutString("icons.plus_icon"));
        } else {
            icon.setBackgroundSize("cover");
            String logoPath = this.data.optString("logo");
            // When "logo" is empty the channel's logo_dark asset is used instead.
            if (Tools.isNullOrEmpty(logoPath)) {
                logoPath = Tools.getAsset(this.data, "logo_dark");
            }
            icon.setImageResource(logoPath);
        }

        String channelNumber = this.data.optString("channelNumber");
        // Load channel name
        String channelNameTxt = Tools.get(this.data, "name", "");
        if (channelNameTxt == null) channelNameTxt = "";
        channelName.setText(channelNameTxt);

        // All badges are hidden first so a reused cell can't keep badges from its previous
        // channel.
        favoriteIcon.setHidden(true);
        lockIcon.setHidden(true);
        catchupIcon.setHidden(true);

        if (BackendProxy.getInstance().mFavoriteManager.isFavorite(this.data)) {
            favoriteIcon.setHidden(false);
        }

        if (BackendProxy.getInstance().mContentManager.isLockedContent(this.data)) {
            lockIcon.setHidden(false);
        }
        // Catchup needs a nonzero hasTVod and a channelType other than 1: hasTVod=1 with
        // channelType=0 shows it, while channelType=1 hides it.
        if ((this.data.optInt("hasTVod") != 0) && (this.data.optInt("channelType") != 1)) {
            catchupIcon.setHidden(false);
        }

        JSONObject currentProgram = this.data.optJSONObject("currentProgram");
        JSONObject globalChannel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(this.data.optString("id"));
        // When a global channel exists, isn't radio and the item's program isn't live, its program
        // is tried instead. If that isn't live either, the guide is asked to load one. Otherwise
        // the item's own program is used only if live and not radio.
        if (globalChannel != null && !ContentModel.isLiveProgram(currentProgram)
                && !ContentModel.isRadio(globalChannel)) {
            currentProgram = globalChannel.optJSONObject("currentProgram");
            if (!ContentModel.isLiveProgram(currentProgram)) {
                currentProgram = globalChannel.optJSONObject("currentProgram");
                JSONArray arr = new JSONArray();
                JSONHelper.put(arr, globalChannel.optString("id"));
                // The callback ignores result and reads currentProgram from globalChannel again,
                // then sets the image only if that program is live.
                BackendProxy.getInstance().mProgramGuideManager.loadLiveProgram(arr, result -> {
                    JSONObject progData = globalChannel.optJSONObject("currentProgram");
                    if (progData != null) {
                        if (ContentModel.isLiveProgram(progData)) {
                            setProgramImage(progData);
                        }
                    }
                });

            } else if (currentProgram != null) {
                currentProgramData = currentProgram;
                setProgramImage(currentProgram);
            }
        } else {

            if (currentProgram != null) {
                if (ContentModel.isLiveProgram(currentProgram)) {
                    if (!ContentModel.isRadio(globalChannel)) {
                        currentProgramData = currentProgram;
                        setProgramImage(currentProgram);
                    }
                }
            }
        }

    }

    /**
     * True once the background fallback has been tried; cleared on a successful load and in
     * setData.
     */
    boolean backgroundLoaded = false;
    private boolean logoLoaded = false;

    /**
     * Takes the first non-null of the program's thumbnail, its background, then the channel's
     * logo_dark; this checks for null only, while onErrorLoading also skips empty strings.
     */
    public void setProgramImage(JSONObject currentProgram) {
        String imageUrl = Tools.getAsset(currentProgram, "thumbnail");
        if (imageUrl == null) {
            imageUrl = Tools.getAsset(currentProgram, "background");
        }
        if (imageUrl == null) {
            imageUrl = Tools.getAsset(data, "logo_dark");
        }
        if (imageUrl != null) {
            setProgramImageNow(imageUrl);
        }
    }

    /**
     * The load is posted to the UI thread because it targets programImage's view: the fallbacks
     * start from Glide's own callbacks, where Glide refuses a new load, and come after the
     * missing-image art a failed load posts.
     */
    public void setProgramImageNow(String imageUrl) {
        new Handler(Looper.getMainLooper()).post(() -> ImageLoader.load(imageUrl, programImage.getIcon(), true, ImageLoader.ImageType.LANDSCAPE, new ImageLoader.OnLoadImageListener() {
            @Override
            public void onImageLoaded() {
                // Clearing this after a success lets a later failure retry the background;
                // logoLoaded is not cleared here.
                backgroundLoaded = false;
            }

            @Override
            public void onErrorLoading() {
                // Try background first then logo
                if (!backgroundLoaded) {
                    String backgroundUrl = Tools.getAsset(currentProgramData, "background");
                    if (!Tools.isNullOrEmpty(backgroundUrl)) {
                        setProgramImageNow(backgroundUrl);
                        // Because setProgramImageNow only posts the load, this flag is already set
                        // before that load can fail.
                        backgroundLoaded = true;
                        return;
                    }
                }
                if (!logoLoaded) {
                    // Set before the URL check, so an empty logo URL still ends the chain.
                    logoLoaded = true;
                    String logoUrl = Tools.getAsset(data, "logo_dark");
                    if (!Tools.isNullOrEmpty(logoUrl)) {
                        setProgramImageNow(logoUrl);
                    }
                }
            }
        }));
    }

    /**
     * Focused tiles use focusedCellWidth and 150dp height, others cellWidth and cellHeight.
     */
    public void arrangeComponents() {

        int scaledCellWidth = (focused) ? focusedCellWidth : cellWidth;
        int scaledCellHeight = (focused) ? dpToPx(150) : cellHeight;
        int iconSize = dpToPx(72);
        // Centres the 72dp logo: a 92dp width gives (92-72)/2 = 10dp on each side, and the name
        // below uses the same left edge and width.
        int leftMargin = (scaledCellWidth - iconSize) / 2;
        // The panel shares 0.65, 0.03 and 0.32 sum to 1, so for a 300px height the upper panel
        // gets 195, the gap 9 and the lower panel 96.
        upperDiv.setFrameEx(0, 0, FrameLayout.LayoutParams.MATCH_PARENT, (int) (scaledCellHeight * 0.65d));
        int margin = (int) (scaledCellHeight * 0.03d);
        downDiv.setFrameEx(0, upperDiv.getFrameBottom(margin), FrameLayout.LayoutParams.MATCH_PARENT, (int) (scaledCellHeight * 0.32d));

        holder.setFrameEx(0, 0, FrameLayout.LayoutParams.MATCH_PARENT, scaledCellHeight);
        icon.setFrameEx(leftMargin, dpToPx(31), iconSize, dpToPx(45));
        // The name starts at the lower panel's top edge, so it sits inside that panel.
        channelName.setFrameEx(leftMargin, downDiv.getFrameY(0), iconSize, dpToPx(33));

    }

    @Override
    public void focusIn(KeyEvent event) {
        super.focusIn(event);
        // The focus flag is set before the swap so later layout uses the focused size.
        focused = true;
        programImage.setHidden(false);
        holder.setHidden(true);
        // The top view is cast to HomeView only when the app reports the home view as active.
        if (MyApplication.sharedInstance.isHomeViewActive()) {
            ((HomeView) (MyApplication.sharedInstance.getTopView())).showContentDetails(true, data);
        }


        playFocusedContentTrailer(data);

    }


    @Override
    public void focusOut(KeyEvent event) {
        super.focusOut(event);
        focused = false;
        programImage.setHidden(true);
        holder.setHidden(false);
        // The player is hidden on every focus loss. The picture-in-picture player, if any, is
        // removed, stopped and cleared, and pipTargetView is reset so no later trailer targets
        // this cell.
        MyApplication.sharedInstance.hidePlayer();
        if (mPipPlayer != null) {
            removeView(mPipPlayer);
            mPipPlayer.stop();
            Utility.instance.dispatchEventName("STOP_PLAY_TRAILER_TIMEOUT");
            mPipPlayer = null;
            Utility.instance.pipTargetView = null;
        }
    }


    /**
     * Reapplies only the catchup theme SVG, keeping the current image when the theme gives no
     * path.
     */
    public void updateTheme() {
        String catchupIconPath = BackendProxy.getInstance().mThemeManager.getAsset("catchup");
        if (!Tools.isNullOrEmpty(catchupIconPath)) {
            catchupIcon.setSVG(catchupIconPath);
        }


    }

    public void playFocusedContentTrailer(JSONObject content) {
        // Registers this cell as pipTargetView before asking the app to play; focusOut clears it
        // again.
        Utility.instance.pipTargetView = this;
        MyApplication.sharedInstance.playFocusedContentTrailer(content);
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent event) {
        boolean handled = super.handleKeyboardEvent(event);

        // DPAD_CENTER is always consumed: the favorites tile opens the favorites view, and any
        // other tile logs the click with the focused service and location, then opens content
        // details.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            handled = true;

            if (data != null && data.optString("id").equalsIgnoreCase("add_more_favorites")) {
                Utility.instance.dispatchEventName("OPEN_FAVORITES_VIEW");
                return true;
            }

            Utility.instance.logContentClicked(data, MyApplication.sharedInstance.getTopView().getFocusedService(), MyApplication.sharedInstance.getTopView().firebaseLocation);
            MyApplication.sharedInstance.openContentDetails(data);

        }
        return handled;
    }


}
