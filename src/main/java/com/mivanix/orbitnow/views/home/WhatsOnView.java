/*
 * Shows a home-screen tile for the global "barker_channel": a bordered image cell, a hint label at
 * the bottom and a hidden progress bar with a floating time label. Key presses drive a small state
 * machine kept in isPlaying and isFullScreen. The first center press starts the channel in a
 * window matching the cell, the second enlarges that window to the full screen, and the third
 * shows the progress bar; back undoes these steps in reverse order. viewWillAppear starts the
 * shared NSTimer and registers this view, viewWillDisappear stops and unregisters it, and each
 * tick refreshes the bar while it is visible. The bar tracks position within the current
 * wall-clock hour, not within the stream.
 */
package com.mivanix.orbitnow.views.home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.utils.NSTimer;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UILabel;
import com.lanbevio.core.components.UIProgressBar;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class WhatsOnView extends UIComponent implements NSTimer.Listener {

    /**
     * Passed as the location argument to logContentClicked when the center key starts playback.
     */
    public String firebaseLocation = "4";
    UIImageView barkerChannelCell;
    UIComponent barkerChannelCellBorder;
    UIImageView background;
    UILabel hintMsg;

    /**
     * Only meaningful while isPlaying: true when the picture-in-picture target covers the whole
     * screen rather than the cell's frame.
     */
    boolean isFullScreen;
    boolean isPlaying;
    /**
     * An empty component handed to playBarkerChannel as the picture-in-picture target, so the
     * frame calls that follow size this holder, either to the cell or to the full screen.
     */
    UIComponent holder;
    UIProgressBar progressBar;
    UILabel timeLabel;

    public WhatsOnView(Context context) {
        super(context);
    }

    @Override
    public UIComponent init(Context context) {
        super.init(context);

        addView(background = new UIImageView(getContext()));
        background.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The cell is 80% of the screen on each axis with 10% margins, so it is centred; for
        // example, a 1920-pixel width gives margin 192 and width 1536, leaving 192 on the right.
        int borderMargin = (int) (getScreenWidth() * 0.1);
        int borderTopMargin = (int) (getScreenHeight() * 0.1);
        int cellWidth = (int) (getScreenWidth() * 0.8);
        int cellHeight = (int) (getScreenHeight() * 0.8);

        barkerChannelCellBorder = new UIComponent(context);
        barkerChannelCellBorder.setBorderRadius(dpToPx(3), Color.parseColor("#6a6bff"), dpToPx(13));
        addSubView(barkerChannelCellBorder);

        barkerChannelCellBorder.setFrameEx(borderMargin, borderTopMargin, cellWidth, cellHeight);
        barkerChannelCell = new UIImageView(context);
        addSubView(barkerChannelCell);
        barkerChannelCell.setBorderRadius(dpToPx(13));
        // The image is inset 3dp on every side (6dp off each dimension), so the 3dp border drawn
        // behind it stays visible whenever the border is unhidden.
        barkerChannelCell.setFrameEx(borderMargin + dpToPx(3), borderTopMargin + dpToPx(3), cellWidth - dpToPx(6), cellHeight - dpToPx(6));
        barkerChannelCell.setBackgroundSize("contain");

        hintMsg = new UILabel(context);
        addSubView(hintMsg);
        hintMsg.setText(localize("whats_on_label"));
        // The hint takes the bottom 13% of the screen; for example, a height of 1080 gives a label
        // 140 pixels tall at y 940.
        int titleHeight = (int) (getScreenHeight() * 0.13);
        hintMsg.setFrame_2(0, getScreenHeight() - titleHeight, getScreenWidth(), titleHeight);
        hintMsg.setTextGravity(Gravity.CENTER);
        hintMsg.setLineHeight(titleHeight);
        hintMsg.noWrap();
        hintMsg.setFont(15, "#c0c4ce", "center");

        addSubView(holder = new UIComponent(context));
        int progressWidth = (int) (getScreenWidth() * 0.58);
        int progressBarHeight = dpToPx(7);

        addSubView(timeLabel = new UILabel(context));
        timeLabel.setTextGravity(Gravity.CENTER);
        timeLabel.setBackgroundColor(Color.parseColor("#393d43"));
        timeLabel.setFont(11, "#6ab6ff", "center");
        timeLabel.setLineHeight(progressBarHeight);
        timeLabel.setBorderRadius(dpToPx(7));
        addSubView(progressBar = new UIProgressBar(context));
        // Centred horizontally at 58% of the width, with its bottom edge 53dp above the screen
        // bottom.
        progressBar.setFrameEx((getScreenWidth() - progressWidth) / 2, getScreenHeight() - dpToPx(53) - progressBarHeight, progressWidth, progressBarHeight);
        progressBar.setBorderRadius(dpToPx(4));

        int labelTop = dpToPx(25);
        // The x of 0 is provisional; setTimeLabel moves the label over the current progress point
        // each time it runs.
        timeLabel.setFrameEx(0, progressBar.getFrameY() - labelTop - dpToPx(20), dpToPx(80), labelTop);

        // Kept hidden until the center key is pressed while playing full screen.
        hideProgressBar();

        // Mirror the views for right-to-left layouts
        barkerChannelCell.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
        hintMsg.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
        timeLabel.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
        progressBar.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);

        return this;
    }

    @Override
    public void viewWillAppear(Boolean fromNavigation) {
        super.viewWillAppear(fromNavigation);

        // Focusing the cell triggers focusIn, which makes the border visible.
        setFocusedComponentWith(barkerChannelCell);

        JSONObject globalChannel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById("barker_channel");
        if (globalChannel != null) {
            barkerChannelCell.loadUrl(Tools.getAsset(globalChannel, "background"));
        }

        hintMsg.setText(localize("whats_on_label"));

        // The timer runs only while this view is on screen; viewWillDisappear stops it and removes
        // this listener again.
        NSTimer.getInstance().start();
        NSTimer.getInstance().addListener(this);

        String backgroundVideoStateUrl = Tools.getDefaultVisual("background_video");
        String backgroundTVImageUrl = "";
        // A default theme with a background video hides the image and returns, so no TV background
        // image is loaded.
        if (BackendProxy.getInstance().mThemeManager.currentThemeIsDefault) {
            if (!Tools.isNullOrEmpty(backgroundVideoStateUrl)) {
                background.setHidden(YES);
                return;
            } else {
                backgroundTVImageUrl = Tools.getDefaultVisual("background_tv");
            }
        } else {
            backgroundTVImageUrl = BackendProxy.getInstance().mThemeManager.getAsset("background");
        }

        // Falls back to the bundled drawable when neither the default visual nor the theme asset
        // yields a URL.
        if (!Tools.isNullOrEmpty(backgroundTVImageUrl)) {
            background.setHidden(NO);
            background.setImageResource(backgroundTVImageUrl);
        } else {
            background.setImageResource(R.drawable.background);
        }
    }

    @Override
    public void viewWillDisappear(Boolean toNavigation) {
        super.viewWillDisappear(toNavigation);

        NSTimer.getInstance().stop();
        NSTimer.getInstance().removeListener(this);
    }

    @Override
    public boolean handleKeyboardEvent(KeyEvent event) {
        boolean handled = super.handleKeyboardEvent(event);
        int keyCode = event.getKeyCode();

        // Back steps out one level at a time: visible progress bar, then full screen, then
        // playback in the cell. Stopping playback falls through to toggleHeader, as does any back
        // press while nothing is playing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPlaying) {
                if (!progressBar.isHidden()) {
                    hideProgressBar();
                    return true;
                } else if (isFullScreen) {
                    isFullScreen = false;
                    isPlaying = true;
                    hintMsg.setText(localize("whats_on_label_1"));
                    // Returns the window to the cell's frame with rounded corners, matching how
                    // playback first started.
                    Utility.instance.pipTargetView.setFrame_2(barkerChannelCell.mLeftFrame,
                            barkerChannelCell.mTopFrame,
                            barkerChannelCell.mWidthFrame,
                            barkerChannelCell.mHeightFrame
                    );
                    Utility.instance.pipTargetView.setBorderRadius(dpToPx(10));
                    return true;
                } else {
                    // Ends playback and then continues to the header toggle below, instead of
                    // returning early.
                    isPlaying = false;
                    Utility.instance.stopPipPlayer();
                    hintMsg.setText(localize("whats_on_label"));
                }
            }

            MyApplication.sharedInstance.toggleHeader();
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            JSONObject globalChannel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById("barker_channel");
            if (isPlaying) {
                // Already full screen: a further press only shows and refreshes the progress bar.
                if (isFullScreen) {
                    showProgressBar();
                    handled = true;
                } else {
                    // Playing in the cell: the window grows to cover the whole screen and loses
                    // its rounded corners.
                    isFullScreen = true;
                    Utility.instance.pipTargetView.setFrame_2(0, 0, getScreenWidth(), getScreenHeight());
                    Utility.instance.pipTargetView.setBorderRadius(dpToPx(0));
                }
            } else {
                // The hint text changes even when the channel is missing, but isPlaying stays
                // false in that case, so the next press tries again.
                isFullScreen = false;
                hintMsg.setText(localize("whats_on_label_1"));

                if (globalChannel != null) {
                    isPlaying = true;

                    Utility.instance.logContentClicked(globalChannel, null, firebaseLocation);

                    // playBarkerChannel must run first because it swaps pipTargetView to holder;
                    // the frame and radius calls after it then size that holder to the cell.
                    playBarkerChannel(globalChannel, holder);
                    Utility.instance.pipTargetView.setFrame_2(barkerChannelCell.mLeftFrame,
                            barkerChannelCell.mTopFrame,
                            barkerChannelCell.mWidthFrame,
                            barkerChannelCell.mHeightFrame
                    );
                    Utility.instance.pipTargetView.setBorderRadius(dpToPx(10));
                }
            }
        }

        return handled;
    }

    /**
     * Stops any current picture-in-picture playback before replacing the target view, then starts
     * the barker stream through the application.
     */
    public void playBarkerChannel(JSONObject globalChannel, UIComponent tagetView) {
        Utility.instance.stopPipPlayer();
        Utility.instance.pipTargetView = tagetView;
        MyApplication.sharedInstance.playBarker(globalChannel);
    }

    @Override
    public void focusIn(KeyEvent event) {
        super.focusIn(event);

        // The border's visibility follows focus, so it shows only while the cell is focused.
        barkerChannelCellBorder.setHidden(NO);
    }

    @Override
    public void focusOut(KeyEvent event) {
        super.focusOut(event);
        barkerChannelCellBorder.setHidden(YES);
    }

    /**
     * Computes the fraction of the current hour elapsed; for example, at 10:15:00 it gives 900000
     * / 3599000 ≈ 0.25, and the label shows the elapsed 900 seconds.
     */
    public void showProgressBar() {
        timeLabel.setHidden(NO);
        progressBar.setHidden(NO);

        // Progress through the current hour
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date start = calendar.getTime();
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Both ends keep the current millisecond field, so the length is always 3599000 ms,
        // measured from :00:00 to :59:59.
        float length = (calendar.getTime().getTime() - start.getTime());
        float posTime = now.getTime() - start.getTime();
        float progress = posTime / length;

        String currentTime = Tools.secondsToString((now.getTime() - start.getTime()) / 1000, false);

        progressBar.setProgress(progress);
        setTimeLabel(currentTime);
    }

    public void hideProgressBar() {
        timeLabel.setHidden(YES);
        progressBar.setHidden(YES);
    }

    /**
     * Centres the label over the fill's end. For example, with a bar at x 400, width 1000,
     * progress 0.25 and a 160-pixel label, the left edge is 400 + 250 − 80 = 570, and 400 + 750 −
     * 80 = 1070 in right-to-left, where the mirrored bar fills from the right.
     */
    public void setTimeLabel(String text) {
        timeLabel.setText(text);

        int leftTimeLabelMargin = (int) (progressBar.getFrameX() + progressBar.getProgress() * progressBar.getFrameWidth())
                - (timeLabel.getFrameWidth() / 2);
        if (MyApplication.sharedInstance.isRTL()) {
            leftTimeLabelMargin = (int) (progressBar.getFrameX() + (progressBar.getFrameWidth() - progressBar.getProgress() * progressBar.getFrameWidth()))
                    - (timeLabel.getFrameWidth() / 2);
        }
        timeLabel.setFrameX(leftTimeLabelMargin);
    }

    @Override
    public void onTick() {
        // Refreshes only while the bar is shown, so ticks cost nothing otherwise.
        if (!progressBar.isHidden()) {
            showProgressBar();
        }
    }

    @Override
    public String getTickTag() {
        return null;
    }
}
