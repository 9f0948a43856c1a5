package com.lanbevio.core.components;

import android.content.Context;
import android.util.TypedValue;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.mivanix.orbitnow.Tools;

/**
 * Shimmer container with a fixed alpha highlight. It is not a UIComponent, so it carries its own
 * helpers.
 */
public class UIShimmerView extends ShimmerFrameLayout {
    public UIShimmerView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {

        // Children show at 40% alpha, and a full-alpha highlight sweeps across every 750 ms.
        Shimmer shimmer = new Shimmer.AlphaHighlightBuilder()// The attributes for a ShimmerDrawable is set by this builder
                .setHighlightAlpha(1f)// the shimmer alpha amount
                .setDuration(750) // the duration of the animation
                .setBaseAlpha(0.4f) //the alpha of the underlying children
                .build();

        setShimmer(shimmer);

    }

    public int dpToPx(int dp) {
        // The result is truncated, e.g. at density 1.5, 3dp gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public boolean isTablet() {
        // The smallest width does not change with rotation, so the answer is the same in both
        // orientations.
        int smallestScreenWidthDp = getContext().getResources().getConfiguration().smallestScreenWidthDp;
        return smallestScreenWidthDp >= 600;
    }

    protected boolean isKids() {
        return Tools.isKids();
    }

}
