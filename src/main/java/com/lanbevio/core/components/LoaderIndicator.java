/*
 * A spinner whose ImageView, tinted with the primary colour, rotates about its centre while the
 * indicator is shown. show restarts the rotation and hide cancels it. updateUI reapplies the tint
 * so theme changes reach the spinner. newInstance returns a 150dp square centred in its parent.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivanix.orbitnow.utils.ColorManager;

public class LoaderIndicator extends UIComponent {
    protected ImageView mSpinner;
    protected RotateAnimation mAnimator;

    public LoaderIndicator(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        mSpinner = new ImageView(context);
        addView(mSpinner);
        mSpinner.setImageResource(getResourceId("ic_loader"));

        setSkinTheme();
        return this;
    }

    /**
     * This int overload sizes only the inner spinner and centres it; the component's own frame is
     * unchanged.
     */
    public void setLayoutParams(int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        mSpinner.setLayoutParams(layoutParams);
    }

    @Override
    public void setSkinTheme() {
        super.setSkinTheme();
        // mSpinner stays null until init assigns it, so the tint is applied only once the spinner
        // exists.
        if (mSpinner != null) {
            mSpinner.setColorFilter(ColorManager.getInstance().getPrimaryDefault());
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        setSkinTheme();
    }

    public void startAnimation() {
        // The pivot at half of its own width and height makes the image spin about its centre: one
        // full turn every 2 s, repeated indefinitely.
        mAnimator = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimator.setDuration(2000L);
        mAnimator.setRepeatCount(Animation.INFINITE);

        mSpinner.startAnimation(mAnimator);
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public void show() {
        super.show();
        // Stopping first cancels any running rotation before a fresh one is built.
        stopAnimation();
        startAnimation();
    }

    @Override
    public void hide() {
        super.hide();
        // The spinner is hidden first, then its rotation is cancelled and the reference dropped.
        stopAnimation();
    }

    public static LoaderIndicator newInstance(Context context) {
        LoaderIndicator loaderIndicator = new LoaderIndicator(context);
        // The frame is 150dp square and centred in its parent.
        loaderIndicator.setFrame(0, 0, loaderIndicator.dpToPx(150), loaderIndicator.dpToPx(150), Gravity.CENTER);

        return loaderIndicator;
    }
}
