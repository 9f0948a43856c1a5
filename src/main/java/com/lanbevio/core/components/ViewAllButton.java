/*
 * Draws three short rounded white lines of doubling height and turns the last one into a "view
 * all" box when focused. init puts the first two lines in fadingLines and the third directly on
 * the button, then nests an image and label container inside that third line. setFocusedSizes
 * chooses the box size and background for portrait or landscape. focusIn hides the faded lines and
 * widens the last one; when the home view is on top, it also shows view-all details and stops
 * playback. focusOut restores the thin line.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.madarat.orbittv.R;
import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.views.home.HomeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewAllButton extends UIImageView {

    boolean isLandscape;
    /**
     * Holds the three line views in creation order; the last entry is the one that changes shape
     * on focus.
     */
    JSONArray lines;
    public UIComponent fadingLines;
    UIImageView viewAllContainer, viewAllDots;
    public boolean isOpen = false;
    UILabel viewAllText;
    public String id;
    /**
     * The focused sizes come from setFocusedSizes; cellHeight, lineHeight and lineWidth are
     * recorded in init so that focusOut can restore the last line's frame.
     */
    int focusedHeight, focusedWidth, cellHeight, lineHeight, lineWidth;

    public ViewAllButton(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);

        lines = new JSONArray();

        int lineWidth = dpToPx(3);
        int lineHeight = dpToPx(25);
        // cellHeight is the 148dp band within which every line is centred vertically.
        int lineHeightB = cellHeight = dpToPx(148);
        int lineOffsetH = 0;
        int space = dpToPx(5);

        fadingLines = new UIComponent(context);
        addSubView(fadingLines);
        fadingLines.setHidden(NO);

        // the last line stays visible and turns into the "view all" box on focus
        for(int n = 0; n < 3; n++) {

            UIComponent line = new UIComponent(context);
            (n == 2 ? this : fadingLines).addSubView(line);
            // Heights of 25, 50 and 100dp give tops of about 61, 49 and 24dp, while x advances by
            // about 8dp each time (3dp width plus a 5dp gap).
            line.setFrameEx(lineOffsetH, (lineHeightB - lineHeight)/2, lineWidth, lineHeight);

            // The field is stored before the height doubles, so after the loop it holds the last
            // line's 100dp height.
            this.lineHeight = lineHeight;
            line.setBackgroundColor(Color.WHITE);
            line.setAlpha(.5f);
            line.setBorderRadius(dpToPx(10));
            lineOffsetH+=(lineWidth + space);
            lineHeight = lineHeight * 2;
            this.lineWidth = lineWidth;
            lines.put(line);
        }

        // The last line hosts viewAllContainer, which stays hidden until focus.
        UIComponent line = (UIComponent)lines.opt(lines.length() - 1);
        viewAllContainer = new UIImageView(context);
        line.addSubView(viewAllContainer);

        viewAllContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewAllContainer.setHidden(YES);

        viewAllDots = new UIImageView(context);
        viewAllContainer.addSubView(viewAllDots);
        viewAllDots.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        viewAllText = new UILabel(context);
        viewAllContainer.addSubView(viewAllText);
        viewAllText.setFont(13, "#ffffff", "center", 14);
        viewAllText.setText(localize("view_all"));
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(20));
        fp.gravity = Gravity.CENTER;
        viewAllText.setLayoutParams(fp);

        // Portrait sizes are the default; calling setFocusedSizes(true) afterwards switches to
        // landscape.
        setFocusedSizes();

        viewAllText.setScaleX(MyApplication.sharedInstance.isRTL() ? -1f : 1f);

        return this;
    }

    public void setFocusedSizes() {
        setFocusedSizes(false);
    }

    public void setFocusedSizes(boolean isLandscape) {
        this.isLandscape = isLandscape;

        // The size and image are applied on the UI thread, so focusedWidth and focusedHeight may
        // still be unset when this method returns.
        runOnUiThread(() -> {
            if(isLandscape) {
                viewAllDots.setImageResource(R.drawable.see_more_bg_landscape);
                focusedWidth = dpToPx(95);
                focusedHeight = dpToPx(127);
            }
            else {
                viewAllDots.setImageResource(R.drawable.see_more_bg_vod_channel);
                focusedWidth = dpToPx(101);
                focusedHeight = dpToPx(148);
            }
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(focusedWidth, focusedHeight);
            fp.gravity = Gravity.CENTER;
            viewAllDots.setLayoutParams(fp);
        });
    }

    @Override
    public void focusIn(KeyEvent event) {
        super.focusIn(event);

        UIComponent line = (UIComponent) lines.opt(lines.length() - 1);

        line.setAlpha(1f);
        line.setBackgroundColor(Color.TRANSPARENT);

        int offSet = isLandscape ? dpToPx(15) : 0;

        fadingLines.setHidden(YES);
        viewAllContainer.setHidden(NO);

        // The last line becomes focusedWidth wide and full height, with its current x kept as the
        // left margin.
        FrameLayout.LayoutParams fp=new FrameLayout.LayoutParams(focusedWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        fp.setMargins(line.getFrameX(), 0, 0, 0);

        line.setLayoutParams(fp);

        // Only when the home view is on top: its hero image is replaced by the default background,
        // details show an item whose id is view_all, and the player is stopped.
        if(MyApplication.sharedInstance.isHomeViewActive()) {

            HomeView homeView = (HomeView) MyApplication.sharedInstance.getTopView();
            homeView.hideFullScreenImage();
            homeView.setCurrentUrl(null);
            JSONObject data = new JSONObject();

            JSONHelper.put(data, "id", "view_all");
            JSONHelper.put(data, "name", localize("view_all"));
            homeView.showContentDetails(YES, data);
            homeView.showFullScreenImage("", Tools.getDefaultVisual("default_background"));

            Utility.instance.stopPlayer();
        }
    }

    @Override
    public void focusOut(KeyEvent event) {
        super.focusOut(event);

        fadingLines.setHidden(NO);

        UIComponent line = (UIComponent) lines.opt(lines.length() - 1);
        line.setAlpha(.5f);
        line.setBackgroundColor(Color.WHITE);
        viewAllContainer.setHidden(YES);
        // Puts back the 3dp by 100dp line centred in cellHeight at its current x, about 24dp from
        // the top.
        line.setFrame_2(line.getFrameX(), (cellHeight - lineHeight)/2, lineWidth, lineHeight);
    }

    @Override
    protected void layoutViews() {
		super.layoutViews();
	}
}
