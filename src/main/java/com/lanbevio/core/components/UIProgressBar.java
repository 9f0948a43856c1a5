/*
 * Draws a horizontal bar whose buffer and foreground child views are widened to a fraction of the
 * bar's width, each fraction clamped to 0..1. The width is read once it is non-zero and cached in
 * mWidth, and onDraw reapplies both widths on every draw. Colours come from two GradientDrawables,
 * so corner radius and colour changes reach the views that show them.
 */
package com.lanbevio.core.components;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.utils.ColorManager;

public class UIProgressBar extends UIComponent {
    public UIComponent mBufferGroundView;
    public UIComponent mForegroundView;
    private float mProgress;
    private int mWidth;
    private float mBuffer;

    protected GradientDrawable mBfGradient;
    protected GradientDrawable mFgGradient;

    public UIProgressBar(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        // Both gradients are created before the views that use them and before setSkinTheme, which
        // colours mFgGradient.
        mFgGradient = new GradientDrawable();
        mFgGradient.setShape(GradientDrawable.RECTANGLE);
        mBfGradient = new GradientDrawable();
        mBfGradient.setShape(GradientDrawable.RECTANGLE);
        mBfGradient.setColor(Color.WHITE);
        mBufferGroundView = new UIComponent(context);
        mBufferGroundView.setBackground(mBfGradient);
        addView(mBufferGroundView);
        mForegroundView = new UIComponent(context);
        mForegroundView.setBackground(mFgGradient);
        // Called after mForegroundView exists, since setForegroundTransition does nothing while it
        // is null.
        setForegroundTransition();
        addView(mForegroundView);
        setBackgroundColor(getColor("progress_bg_color"));
        setWillNotDraw(false);
        setSkinTheme();
        return this;
    }

    @Override
    public void setSkinTheme() {
        ColorManager colorManager = ColorManager.getInstance();
        if (isKids()) {
            mFgGradient.setColor(colorManager.getKidsPrimaryDefault());
        } else {
            mFgGradient.setColor(colorManager.getSecondaryDefault());
        }
    }

    public void setForegroundColor(int color) {

        mFgGradient.setColor(color);
    }

    public void setBufferGroundColor(int color) {
        mBfGradient.setColor(color);
    }

    public void setSkin(int color, int bg) {
        mFgGradient.setColor(color);
        setBackgroundColor(bg);
    }

    public void setDefaultSkin() {
        setBackgroundColor(getColor("progress_bg_color"));
    }


    public void setProgress(float progress) {
        mProgress = progress;
        if (mProgress < 0)
            mProgress = 0;

        // For example, -0.2 becomes 0 and 1.5 becomes 1.
        if (mProgress > 1)
            mProgress = 1;
        updateProgress();
    }

    protected void updateProgress() {

        runOnUiThread(() -> {
            if (mWidth == 0)
                mWidth = getFrameWidth();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mForegroundView.getLayoutParams();

            if (params == null)
                params = new FrameLayout.LayoutParams(0, 0);

            // For example, a 300 px bar at progress 0.25 gives a 75 px foreground.
            int newWidth = (int) (mWidth * mProgress);

            // Params are set only when the width changes, since setLayoutParams requests a layout
            // and onDraw calls this on every draw.
            if (params.width != newWidth) {
                params.width = newWidth;
                mForegroundView.setLayoutParams(params);
            }
        });

    }

    public void setBufferValue(float buffer) {
        // A positive value shows a hidden buffer view; nothing here hides it again.
        if (mBufferGroundView.isHidden() && buffer > 0) {
            mBufferGroundView.show();
        }

        mBuffer = buffer;
        if (mBuffer < 0)
            mBuffer = 0;

        if (mBuffer > 1)
            mBuffer = 1;

        updateBuffering();
    }

    public void updateBuffering() {
        // Unlike updateProgress, this runs on the caller's thread and reads getWidth rather than
        // getFrameWidth.
        if (mWidth == 0)
            mWidth = getWidth();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBufferGroundView.getLayoutParams();

        if (params == null)
            params = new FrameLayout.LayoutParams(0, 0);

        int newWidth = (int) (mWidth * mBuffer);

        if (params.width != newWidth) {
            params.width = newWidth;
            mBufferGroundView.setLayoutParams(params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateProgress();
        updateBuffering();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setCornerRadius(int radius) {
        // Replaces the background with a rounded drawable in the default background colour, so a
        // colour set earlier by setSkin is lost.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(getColor("progress_bg_color"));
        setBackground(gradientDrawable);

        mBfGradient.setCornerRadius(radius);
        mFgGradient.setCornerRadius(radius);


    }

    public void setForegroundTransition() {
        // Installs a transition only when none is set, and resetForegroundTransition clears one
        // only when it exists.
        if (mForegroundView != null && mForegroundView.getTransition() == null)
            mForegroundView.setTransition(LayoutTransition.CHANGING);
    }

    public void resetForegroundTransition() {
        if (mForegroundView != null && mForegroundView.getTransition() != null)
            mForegroundView.resetTransition();
    }

}
