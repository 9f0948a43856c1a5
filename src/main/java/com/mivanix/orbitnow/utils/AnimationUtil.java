/*
 * Static helpers that start animations on Android views using three mechanisms. Legacy view
 * Animations (AlphaAnimation, ScaleAnimation) only change how a view is drawn, while
 * ObjectAnimator and ViewPropertyAnimator change the view's real properties. LayoutTransition
 * animates child changes in a ViewGroup. fadeIn, fadeOut, scalingAnim and ZoomInOutAnim first
 * clear the view's current animation, and several methods pass a caller's listener through so the
 * caller can chain work on completion. animateIn and animateOut set a start state immediately and
 * then post the animation on a Handler, so they must run on a thread with a Looper.
 */
package com.mivanix.orbitnow.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;

/**
 * Helper class with animation utility methods
 */
public class AnimationUtil {
    public static ArrayList<View> mViewAnimationList = new ArrayList<View>();

    /**
     * Repeats in the default restart mode, so each cycle snaps back to fromAlpha. It never ends on
     * its own and stops only when the view's animation is cleared or replaced.
     */
    public static void shimmer(final View view, float fromAlpha, float toAlpha, int shimmerDuration) {
        AlphaAnimation shimmer = new AlphaAnimation(fromAlpha, toAlpha);
        shimmer.setDuration(shimmerDuration);
        shimmer.setRepeatCount(Animation.INFINITE);
        view.startAnimation(shimmer);
    }

    public static void hideShowAnimated(final View view, final boolean hide, final Animation.AnimationListener listener) {
        // Passes -1, which the overload below turns into its 300 ms default.
        hideShowAnimated(view, hide, -1, listener);
    }

    // hide == true fades a shown view out; hide == false fades a hidden view in
    public static void hideShowAnimated(final View view, final boolean hide, int duration, final Animation.AnimationListener listener) {
        // No-op cases are a null view, hiding a view that is not shown, or showing one that
        // already is. The listener still gets onAnimationEnd with a null Animation, so chained
        // work runs either way. isShown also checks ancestors, so with a GONE parent a hide
        // request returns here and the view's own visibility is left as is.
        if (view == null || (hide && !view.isShown()) || (!hide && view.isShown())) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }

            return;
        }

        // Only -1 selects the default; 0 or any other value goes to setDuration unchanged.
        if (duration == -1) {
            duration = 300;
        }

        float preAlpha;
        float postAlpha;
        final int finalVisibility;
        if (hide) {
            preAlpha = 1f;
            postAlpha = 0f;
            finalVisibility = View.GONE;
        } else {
            preAlpha = 0f;
            postAlpha = 1f;
            finalVisibility = View.VISIBLE;
        }
        AlphaAnimation showAnim = new AlphaAnimation(preAlpha, postAlpha);
        showAnim.setDuration(duration);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // AlphaAnimation only changes drawing, so the alpha property is reset to 1 before
                // the final visibility is applied, and a later show starts fully opaque.
                view.setAlpha(1f);
                view.setVisibility(finalVisibility);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                // This runs after the caller's listener, so the listener still sees the animation
                // attached to the view.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(showAnim);
    }

    /**
     * Stretches only along Y, from fromY to toY, with the pivot on the bottom edge so the view grows
     * and shrinks upward. Each one-second cycle restarts from fromY, and it repeats forever.
     */
    public static void scaleView(View view, float fromY, float toY) {
        Animation animation = new ScaleAnimation(
                1, 1, // Start and end values for the X axis scaling
                fromY, toY, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        animation.setFillAfter(true); // Needed to keep the result of the animation
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);

        view.startAnimation(animation);
    }

    public static void bounceLeftRight(View view) {
        // Moves the real translationX property, starting 50 px to the left and bouncing back to 0
        // over 500 ms. The view ends where it was only if its translationX was 0 before the call.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -50f, 0f);
        animator.setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.setRepeatCount(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    public static void animateIn(final View view) {
        // Defaults to a 50 ms delay.
        animateIn(view, 50);
    }

    public static void animateIn(final View view, int delay) {
        // The start state is applied at once, so during the delay the view is invisible and 10%
        // enlarged. The ViewPropertyAnimator then moves it to alpha 1 and scale 1 with its default
        // duration.
        view.setAlpha(0.0f);
        view.setScaleX(1.1f);
        view.setScaleY(1.1f);

        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(() -> {
            view.animate()
                    .alpha(1.0f)
                    .scaleX(1f)
                    .scaleY(1f);
        }, delay);
    }

    public static void animateOut(final View view, int delay, final Animator.AnimatorListener listener) {
        // Resets to full size and alpha immediately, then after the delay shrinks to half scale.
        // The listener is set on the view's ViewPropertyAnimator and fires when that animation
        // ends.
        view.setAlpha(1.0f);
        view.setScaleX(1f);
        view.setScaleY(1f);

        new Handler().postDelayed(() -> {
            view.animate()
                    .alpha(1.0f)
                    .scaleX(.5f)
                    .scaleY(.5f)
                    .setListener(listener);
        }, delay);
    }

    public static void fadeOut(final View v, int duration, Animation.AnimationListener listener) {

        // Nothing happens, not even a callback, when either the view or the listener is null.
        if (v != null && listener != null) {
            if (v.getAnimation() != null) {
                Logger.d("anim events out", "Clearing animation " + v.getAnimation() + " for " + v);
                // Clearing first cancels any running animation, so only the new fade affects the
                // drawing.
                v.clearAnimation();
            }

            // No fillAfter is set, so once the fade ends the view is drawn at full alpha again
            // unless the listener hides it. AccelerateInterpolator makes the fade start slowly and
            // speed up.
            AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
            out.setInterpolator(new AccelerateInterpolator());
            out.setDuration(duration);
            out.setAnimationListener(listener);
            v.startAnimation(out);
            Logger.d("anim events out", "Start new animation " + out + " for " + v);
        }
    }

    public static void fadeIn(final View v, int duration, Animation.AnimationListener listener) {

        // Same guard as fadeOut: a null view or listener means no fade and no callback.
        if (v != null && listener != null) {
            if (v.getAnimation() != null) {
                Logger.d("anim events in", "Clearing animation " + v.getAnimation() + " for " + v);
                v.clearAnimation();
            }

            AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
            in.setInterpolator(new AccelerateInterpolator());
            in.setDuration(duration);
            in.setAnimationListener(listener);
            v.startAnimation(in);
            Logger.d("anim events in", "Start new animation " + in + " for " + v);
        }
    }

    public static void scalingAnim(final View v, float fromX, float toX, float fromY, float toY, int duration, Animation.AnimationListener listener) {

        // Unlike the fade helpers, a null listener is allowed here; only a null view returns
        // early.
        if (v == null)
            return;

        if (v.getAnimation() != null)
            v.clearAnimation();

        // Both pivots are 0.5 of the view's own size, so scaling is about the center. fillAfter
        // keeps the end scale: fromX 1 to toX 1.2 leaves the view drawn 20% wider after duration
        // ms.
        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        anim.setFillAfter(true);

        if (listener != null)
            anim.setAnimationListener(listener);

        v.startAnimation(anim);
    }

    public static void ZoomInOutAnim(final View v, float fromX, float toX, float fromY, float toY, int duration, Animation.AnimationListener listener) {

        if (v == null)
            return;

        if (v.getAnimation() != null)
            v.clearAnimation();

        ScaleAnimation scaleAnimation =
                new ScaleAnimation(fromX, toX, fromY, toY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setDuration(duration);
        // One reverse repeat plays forward then back, so the call lasts twice duration and ends at
        // the start scale. With 1 to 1.2 and 200 ms, the view pulses out and back in 400 ms.
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        if (listener != null)
            scaleAnimation.setAnimationListener(listener);

        v.startAnimation(scaleAnimation);
    }

    public static void setTransitionAnimation(ViewGroup v, int animationTransitionType) {

        if (v == null)
            return;

        // A fresh LayoutTransition replaces any one already set on the group.
        LayoutTransition transition = new LayoutTransition();

        v.setLayoutTransition(transition);
        // enableTransitionType turns on the given type in addition to those LayoutTransition
        // enables by default, which is what makes types such as CHANGING animate.
        v.getLayoutTransition().enableTransitionType(animationTransitionType);
    }

    public static void resetTransitionAnimation(ViewGroup v) {

        if (v == null)
            return;

        // Without a transition, later child additions, removals and layout changes happen without
        // animation.
        v.setLayoutTransition(null);
    }
}
