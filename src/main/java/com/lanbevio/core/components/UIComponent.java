/*
 * Serves as a base FrameLayout for key-driven screens and cells. Each component keeps a focused
 * child and four directional neighbor links. A key event travels down the chain of focused
 * children until one consumes it, or until a neighbor link moves focus to a sibling. Placement is
 * set as absolute frames turned into FrameLayout margins, and the last frame is cached in fields
 * that the getters and the partial setters reuse. Helpers cover unit conversion, cached screen
 * size, fonts, borders, picture-in-picture playback and small animations. View work requested from
 * other threads is posted to the main looper.
 */
package com.lanbevio.core.components;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.madarat.orbittv.R;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.utils.FontManager;
import com.mivanix.player.AbstractPlayer;
import com.mivanix.player.PrestoPlayerEx;

import org.json.JSONObject;

public class UIComponent extends FrameLayout {
    public UIComponent next;
    public UIComponent prev;
    public String recycleId = null;
    public JSONObject data = null;

    public boolean isPopupOpened = false;
    /**
     * Minus one marks a size not yet read from the display; getScreenWidth and getScreenHeight
     * replace it on first use and then keep returning the cached value.
     */
    protected int mScreenWidth = -1;
    protected int mScreenHeight = -1;
    public boolean isMenuEnabled = true;
    protected Context mContext;
    public String mCurrentLang;
    /**
     * Holds the inverse of the flag passed to disableNavigation, so disableNavigation(true) stores
     * false here.
     */
    protected boolean isNavigationEnabled = true;
    /**
     * Backs the overridden isFocused, so focus here means this component's own focusIn/focusOut
     * state, not Android view focus.
     */
    protected boolean focused;
    protected boolean selected;

    public boolean isDisabledPopView = false;

    protected Boolean YES = true;
    protected Boolean NO = false;
    public String reuseIdentifier;


    public String firebaseLocation;

    /**
     * focusedComponent is the child that receives forwarded key events; lastFocusedComponent keeps
     * the previous one whenever focus moves away or is cleared.
     */
    public UIComponent focusedComponent, lastFocusedComponent;
    /**
     * Directional links read by getNeighborWith; a null link means there is nothing to move to in
     * that direction.
     */
    public UIComponent leftNeighbor, rightNeighbor, upNeighbor, downNeighbor;

    public int cellWidth, finalWidth , focusedCellWidth , startWidth;
    public int cellHeight, finalY , startY;
    public int cellIndex, focusIndex , finalX , startX;
    public int index;

    protected OnMenuClickListener mMenuListener;
    protected UIComponent.OnClickListener mListener;
    protected OnCellChangedListener mCellChangedListener;

    /**
     * Created lazily by setScale and then reused by every later scale animation; clear drops it.
     */
    protected Animator.AnimatorListener mAnimatorListener;

    public int mLeft, mTop, mWidth, mHeight;
    public Rect mRect = null;

    public AbstractPlayer mPipPlayer;

    public int mIndex; //cell index

    /**
     * init runs inside this constructor, so a subclass override of init executes before that
     * subclass's own field initializers have run.
     */
    public UIComponent(Context c) {
        super(c);
        mContext = c;
        try {
            mCurrentLang = "en";
        } catch (Exception e) {
        }
        init(c);
    }

    /**
     * Any running picture-in-picture player is detached, stopped and announced as stopped before
     * the new one is built, so at most one player is held in mPipPlayer at a time.
     */
    public void playPipContent(String url, JSONObject obj) {
        if (mPipPlayer != null) {
            removeView(mPipPlayer);
            mPipPlayer.stop();
            mPipPlayer = null;
            Utility.instance.dispatchEventName("STOP_PLAY_TRAILER_TIMEOUT");
        }
        // The new player receives its DRM configuration and is added to this layout before open is
        // called with the URL.
        mPipPlayer = new PrestoPlayerEx(getContext());
        mPipPlayer.drmConfiguration = obj;
        mPipPlayer.mIsFile = false;

        addView(mPipPlayer);
        mPipPlayer.open(url, "PIP", false);
        mPipPlayer.setScalingMode(2);

    }

    public void silentFocusIn() {

    }

    public void silentFocusOut() {

    }

    public void silentAlphaIn() {

    }

    public void silentAlphaOut() {

    }

    protected ValueAnimator animator;

    /**
     * The update listener forwards each animated value to renderAnimation, which subclasses
     * override to draw their frame.
     */
    protected void setupAnimator() {
        animator = ValueAnimator.ofArgb(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int percent = (Integer) animation.getAnimatedValue();
                renderAnimation(percent);
            }
        });

    }

    protected void renderAnimation(int percent) {

    }

    /**
     * Hook called once from the constructor; the base version does nothing and returns this.
     */
    protected UIComponent init(Context c) {
        return this;
    }

    /**
     * Cascades through every linked component. Each link is nulled before recursing into it, so
     * two components that point at each other end the recursion instead of looping. For example,
     * if A.right is B and B.left is A, A nulls right and clears B, B nulls left and clears A, and
     * A has nothing left to follow.
     */
    public void clear() {
        if (leftNeighbor != null) {
            UIComponent linked = leftNeighbor;
            leftNeighbor = null;
            linked.clear();
        }
        if (rightNeighbor != null) {
            UIComponent linked = rightNeighbor;
            rightNeighbor = null;
            linked.clear();
        }
        if (upNeighbor != null) {
            UIComponent linked = upNeighbor;
            upNeighbor = null;
            linked.clear();
        }
        if (downNeighbor != null) {
            UIComponent linked = downNeighbor;
            downNeighbor = null;
            linked.clear();
        }
        if (focusedComponent != null) {
            UIComponent linked = focusedComponent;
            focusedComponent = null;
            linked.clear();
        }
        if (lastFocusedComponent != null) {
            UIComponent linked = lastFocusedComponent;
            lastFocusedComponent = null;
            linked.clear();
        }
        if (mAnimatorListener != null) {
            mAnimatorListener = null;
        }
        if (mAnimationEndListener != null) {
            mAnimationEndListener = null;
        }
    }

    public UIComponent getFocusedComponent() {
        return focusedComponent;
    }

    public UIComponent getLastFocusedComponent() {
        return lastFocusedComponent;
    }

    public void setOnClickListener(OnClickListener l) {
        this.mListener = l;
    }


    public void setOnCellChangedListener(OnCellChangedListener l) {
        this.mCellChangedListener = l;
    }

    public void handleChannelChange(JSONObject j) {

    }

    public void disableNavigation(boolean b) {
        isNavigationEnabled = !b;
    }

    public void disablePopView() {
        isDisabledPopView = true;
    }

    public void enablePopView() {
        isDisabledPopView = false;
    }

    /**
     * Detaches the view from any current parent first, because ViewGroup.addView throws when the
     * child still has a parent; a null view skips the detach and is passed straight to super.
     */
    @Override
    public void addView(View v) {
        if (v != null) {
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        super.addView(v);
    }

    public void addSubView(View v) {
        addView(v);
    }

    public void onAppearAnimationEnd() {
        // To be overridden here
    }

    public String getSimpleName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Falls back to defaultColor whenever Tools.parseColor throws.
     */
    public int getLayoutColor(String color, int defaultColor) {
        int c = defaultColor;
        try {
            c = Tools.parseColor(color);
        } catch (Exception es) {
            c = defaultColor;
        }
        return c;
    }

    /**
     * A null or empty string skips parsing and applies defaultColor; a string that fails to parse
     * also ends with defaultColor.
     */
    public void setBackgroundColor(String color, int defaultColor) {
        int c = defaultColor;
        try {
            if (color != null && !color.isEmpty())
                c = Tools.parseColor(color);
        } catch (Exception es) {
            c = defaultColor;
        }
        setBackgroundColor(c);
    }

    public interface OnMenuClickListener {
        public void onMenuClick(UIComponent button);
    }

    public void setOnMenuClickListener(OnMenuClickListener l) {
        this.mMenuListener = l;
    }

    public void removeFromSuperview() {
        ViewGroup vp = (ViewGroup) this.getParent();
        if (vp != null)
            vp.removeView(this);
    }

    /**
     * Key-up events follow the same focused-child chain as key-down, ending in false at the first
     * component without a focused child.
     */
    public boolean handleUpKeyboardEvent(KeyEvent event) {
        UIComponent c = getFocusedComponent();
        if (c != null) {
            return c.handleUpKeyboardEvent(event);
        } else
            return false; // if there is no focused component, then we just handle this event here
    }

    /**
     * Enter or D-pad center is consumed here only when a click listener is set, and it reports the
     * focused child if there is one, otherwise this component. Any other key, or Enter without a
     * listener, is offered to the focused child first. If the child does not consume it, the
     * child's neighbor in the key's direction receives focus. Returns false when there is no
     * focused child.
     */
    public boolean handleKeyboardEvent(KeyEvent event) {
        UIComponent c;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (mListener != null) {
                if (focusedComponent != null)
                    mListener.onClick(getFocusedComponent());
                else
                    mListener.onClick(this);
                return true;
            }
        }
        c = getFocusedComponent();
        if (c != null) {
            if (c.handleKeyboardEvent(event))
                return true;
            else {
                c = focusedComponent;
                if (c != null) {
                    UIComponent nc = c.getNeighborWith(event, event.getKeyCode());
                    if (nc != null) {
                        setFocusedComponentWith(nc, event);
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Adds each ancestor's left offset until the parent is the root view, giving the view's x
     * position relative to the root.
     */
    public int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Like getRelativeLeft but for the top offset, and a null view yields 0.
     */
    public int getRelativeTop(View myView) {
        if (myView == null)
            return 0;
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() +
                    getRelativeTop((View) myView.getParent());
    }

    public UIComponent getLeftNeighbor() {
        return leftNeighbor;
    }

    public UIComponent getRightNeighbor() {
        return rightNeighbor;
    }

    public UIComponent getUpNeighbor() {
        return upNeighbor;
    }

    public UIComponent getDownNeighbor() {
        return downNeighbor;
    }

    /**
     * Records the current child as lastFocusedComponent before switching, which the overload
     * taking an event does not do.
     */
    public void setFocusedComponentWith(UIComponent component) {
        if (focusedComponent != null) {
            lastFocusedComponent = focusedComponent;
        }
        setFocusedComponentWith(component, null);
    }

    /**
     * Re-focusing the child that already has focus returns early, so focusOut/focusIn are not
     * fired for a no-op move. Otherwise the old child is focused out before the new one is focused
     * in, and passing null just clears focus.
     */
    public void setFocusedComponentWith(UIComponent focusedComponent, KeyEvent event) {
        if (this.focusedComponent != null) {
            if (this.focusedComponent.equals(focusedComponent)) return;
            this.focusedComponent.focusOut(event);
        }

        this.focusedComponent = focusedComponent;
        if (this.focusedComponent != null) {
            this.focusedComponent.focusIn(event);
        }

    }

    /**
     * A non-focusable neighbor is skipped by asking it for its own neighbor in the same direction,
     * so a row of hidden cells is passed over until a focusable one or a null link is reached.
     * Keys other than the four D-pad arrows give null.
     */
    public UIComponent getNeighborWith(KeyEvent event, int keyCode) {
        UIComponent result = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (leftNeighbor != null) {
                    if (leftNeighbor.isFocusable())
                        result = leftNeighbor;
                    else
                        result = leftNeighbor.getNeighborWith(event, event.getKeyCode());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (rightNeighbor != null) {
                    if (rightNeighbor.isFocusable())
                        result = rightNeighbor;
                    else
                        result = rightNeighbor.getNeighborWith(event, event.getKeyCode());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (upNeighbor != null) {
                    if (upNeighbor.isFocusable())
                        result = upNeighbor;
                    else
                        result = upNeighbor.getNeighborWith(event, event.getKeyCode());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (downNeighbor != null) {
                    if (downNeighbor.isFocusable())
                        result = downNeighbor;
                    else
                        result = downNeighbor.getNeighborWith(event, event.getKeyCode());
                }
                break;
            default:
                result = null;
        }

        return result;
    }

    public void cleanNeighbors() {
        leftNeighbor = null;
        rightNeighbor = null;
        upNeighbor = null;
        downNeighbor = null;
    }

    /**
     * Focusability tracks the current visibility. When called off the main thread that update is
     * posted, so it can run after the links below are already assigned.
     */
    public void defineNeighbors(UIComponent left, UIComponent right,
                                UIComponent top, UIComponent bottom) {
        runOnUiThread(() -> {
            setFocusable(getVisibility() == VISIBLE);
        });
        leftNeighbor = left;
        rightNeighbor = right;
        upNeighbor = top;
        downNeighbor = bottom;
    }

    public void focusIn(KeyEvent event) {
        focused = true;
    }

    /**
     * Clearing this component's own focused child recursively focuses out the whole chain of
     * focused descendants below it, and each level remembers its last focused child.
     */
    public void focusOut(KeyEvent event) {
        if (focusedComponent != null) {
            lastFocusedComponent = focusedComponent;
        }
        focused = false;
        setFocusedComponentWith(null);
    }


    public void setFrameEx(int x, int y, int width, int height) {
        setFrame_2(x, y, width, height);
    }

    /**
     * The frame fields are stored at once, but the layout params are applied on the main thread,
     * so getters see the new frame before the view moves when called from a background thread.
     */
    public void setFrame_2(final int x, final int y, final int width, final int height) {
        mLeftFrame = x;
        mTopFrame = y;
        mWidthFrame = width;
        mHeightFrame = height;
        runOnUiThread(() -> {
            LayoutParams params = new LayoutParams(width, height);
            params.setMargins(x, y, 0, 0);
            setLayoutParams(params);
        });
    }

    /**
     * Reuses the cached width, height and top, so a full setFrame call must have set them first;
     * the params are applied on the calling thread.
     */
    public void setFrameX(int x) {
        mLeftFrame = x;
        LayoutParams params = new LayoutParams(mWidthFrame, mHeightFrame);
        params.setMargins(x, mTopFrame, 0, 0);

        setLayoutParams(params);
    }

    public void setFrameY(int y) {
        mTopFrame = y;
        LayoutParams params = new LayoutParams(mWidthFrame, mHeightFrame);
        params.setMargins(mLeftFrame, y, 0, 0);

        setLayoutParams(params);
    }

    /**
     * Places the view from the right edge with RIGHT gravity and also derives mLeftFrame as screen
     * width minus the right margin, for example 1920 minus 100 gives 1820.
     */
    public void setFrameRTL(int right, int y, int width, int height) {
        mRightFrame = right;
        mLeftFrame = getScreenWidth() - mRightFrame;
        mTopFrame = y;
        mWidthFrame = width;
        mHeightFrame = height;
        LayoutParams params = new LayoutParams(width, height);

        params.setMargins(0, y, right, 0);
        params.gravity = Gravity.RIGHT;

        setLayoutParams(params);
    }

    public void setFrameWithMargin(int x, int y, int rightMargin, int bottomMargin, int width, int height) {
        mLeftFrame = x;
        mTopFrame = y;
        mWidthFrame = width;
        mHeightFrame = height;
        LayoutParams params = new LayoutParams(width, height);
        params.setMargins(x, y, rightMargin, bottomMargin);

        setLayoutParams(params);
    }

    /**
     * This variant also caches the right and bottom margins, which getFrameRight reads.
     */
    public void setFrameWithMargin(int left, int top, int right, int bottom, int width, int height, int gravity) {
        mLeftFrame = left;
        mTopFrame = top;
        mRightFrame = right;
        mBottomFrame = bottom;
        mWidthFrame = width;
        mHeightFrame = height;
        LayoutParams params = new LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        params.gravity = gravity;

        setLayoutParams(params);
    }

    public void setFrame(int x, int y, int width, int height, int gravity) {
        mLeftFrame = x;
        mTopFrame = y;
        mWidthFrame = width;
        mHeightFrame = height;
        LayoutParams params = new LayoutParams(width, height);
        params.setMargins(x, y, 0, 0);
        params.gravity = gravity;

        setLayoutParams(params);
    }

    /**
     * Unlike the four-argument version, mRightFrame is left unchanged here and the caller chooses
     * the gravity.
     */
    public void setFrameRTL(int right, int y, int width, int height, int gravity) {
        mLeftFrame = getScreenWidth() - right;
        mTopFrame = y;
        mWidthFrame = width;
        mHeightFrame = height;
        LayoutParams params = new LayoutParams(width, height);
        params.setMargins(0, y, right, 0);
        params.gravity = gravity;

        setLayoutParams(params);
    }


    /**
     * Replaces the layout params with new ones that carry no margins or gravity, so a position set
     * earlier by a setFrame method is not kept.
     */
    public void setWidth(int w) {
        runOnUiThread(() -> {
            mWidthFrame = w;
            setLayoutParams(new LayoutParams(w, mHeightFrame));
        });
    }

    /**
     * Same as setWidth: the fresh params drop any margins and gravity from an earlier frame.
     */
    public void setHeight(int h) {
        runOnUiThread(() -> {
            mHeightFrame = h;
            setLayoutParams(new LayoutParams(mWidthFrame, h));
        });
    }


    /**
     * Uses the view's position in its window, not on the screen.
     */
    public Point getPointOfView(View view) {

        int location[] = new int[2];
        view.getLocationInWindow(location);

        return new Point(location[0], location[1]);
    }

    public void updateUI() {
        // to be overriden
    }

    public void setSkinTheme() {
        // to be overriden
    }


    public void updateContent() {
        // to be overriden
    }

    public void updateSelected() {
        // to be overriden
    }

    public void prepareForRecycling() {
        //To be implemented here
    }

    /**
     * Counts both GONE and INVISIBLE as hidden.
     */
    public boolean isHidden() {
        return getVisibility() == GONE || getVisibility() == INVISIBLE;
    }

    /**
     * Applies directly on the calling thread; setHidden does the same work through runOnUiThread.
     */
    public void hide() {
        setVisibility(INVISIBLE);
        setFocusable(false);
    }

    public void show() {
        setVisibility(VISIBLE);
        setFocusable(true);
    }


    /**
     * The removal is posted when off the main thread; removeFromSuperview instead removes
     * immediately on the calling thread.
     */
    public void removeFromParent() {
        ViewParent vp = this.getParent();
        if (vp != null && vp instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) vp;
            runOnUiThread(() -> {
                vg.removeView(this);
            });
        }
    }

    /**
     * In Arabic the typeface id is mapped to its Arabic counterpart through FontManager. Size is
     * read as sp, and all changes run on the main thread.
     */
    public void applyFont(TextView tv, int typeface, int size, int color) {
        runOnUiThread(() -> {
            int finalTypeFace = isArabic() ? FontManager.getArabicFontRelatedTo(typeface) : typeface;
            FontManager.apply(tv, finalTypeFace);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tv.setTextColor(color);
        });
    }

    /**
     * Reads the language from Tools, not from mCurrentLang.
     */
    protected boolean isArabic() {
        return "ar".equalsIgnoreCase(Tools.getLanguage());
    }


    /**
     * Re-runs layoutViews so subclasses can rebuild their layout for the new language.
     */
    public void notifyLangSet() {
        layoutViews();
    }

    protected void layoutViews() {

    }

    public void onData(JSONObject data) {
    }

    public void openPopupMessage(String message) {
        // to be overriden
    }

    public void viewWillAppear(Boolean animated) {

    }

    public void viewWillDisappear(Boolean animated) {

    }

    /**
     * Scales around the view's center, and fillAfter keeps the end scale once the animation
     * finishes.
     */
    public void animate(View v, float fromXscale, float toXscale, float fromYscale, float toYscale, int duration) {
        ScaleAnimation scale = new ScaleAnimation(fromXscale, toXscale, fromYscale, toYscale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duration);
        scale.setFillAfter(true);
        v.startAnimation(scale);
    }

    /**
     * A view animation without fillAfter, so the view is drawn shifted only while it runs and its
     * layout position never changes.
     */
    public void translate(View v, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int duration) {
        Animation animate = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animate.setDuration(duration);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(animate);
    }

    protected int getPlayerHeight() {
        return getScreenHeight();
    }

    /**
     * On the main thread the runnable runs inline before this returns; from any other thread it is
     * posted and runs later.
     */
    protected void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public JSONObject getData() {
        return data;
    }

    protected void popMultipleComponent(int count, boolean animated) {

    }

    protected void popComponent(boolean animated, boolean destroy) {

    }

    protected void popComponent(boolean animated) {

    }

    protected void popToRootView() {

    }

    protected void pushComponent(UIComponent component, boolean animated) {

    }

    public void onNavBarClick(int index, UIComponent button) {
        // to be handled in component
    }

    public void setData(JSONObject data) {
        //To be overriden
    }

    public void onCellMenuClick(UIComponent cell) {
        //To be overriden
    }

    public void onCellClick(UIComponent component) {
        //To be overriden
    }

    public int pxToDp(int _px) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                3 * _px, getContext().getResources().getDisplayMetrics());
    }

    /**
     * On displays whose density is below 2 the result is simply double the dp value, for example
     * 10 dp gives 20 at density 1.5. Otherwise the exact conversion is rounded up, so 10 dp gives
     * 30 at density 3.
     */
    public int dpToPx(int _dp) {
        float dpFactor = dpToPxNow(1);
        if (dpFactor < 2)
            return _dp * 2;
        else
            return (int) Math.ceil(dpToPxNow(_dp));
    }

    /**
     * Returns the unrounded dp-to-pixel value for the current display metrics.
     */
    public float dpToPxNow(float _dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                _dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * The sp-to-pixel result is truncated toward zero by the int cast.
     */
    public int spToPx(int _sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                _sp, getContext().getResources().getDisplayMetrics());
    }

    public void setText(String c) {
        //to be overriden
    }

    public void setSize(int size) {
        //to be overriden
    }

    /**
     * Measures with the width as an upper bound and the height unconstrained, giving the height
     * the view wants when wrapped to that width.
     */
    public int calculateViewHeight(View view, int width) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));

        return view.getMeasuredHeight();
    }

    /**
     * Measures with both dimensions unconstrained, giving the view's natural width.
     */
    public int calculateViewWidth(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

    }

    /**
     * Caches the longer display side. A context that is not an Activity yields 0, and that 0 is
     * cached because only -1 triggers a new read.
     */
    public int getScreenWidth() {
        if (mScreenWidth == -1) {
            mScreenWidth = getScreenWidth(false);
        }
        return mScreenWidth;
    }

    /**
     * With true this returns the shorter display side, otherwise the longer, so a 1080 by 1920
     * display reports 1920 as its width in either orientation.
     */
    public int getScreenWidth(Boolean short_width_if_landscape) {
        if (mContext instanceof Activity) {
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();

            Point size = new Point();
            try {
                display.getSize(size);
            } catch (java.lang.NoSuchMethodError ignore) {
                display.getSize(size);
            }

            return short_width_if_landscape ? Math.min(size.x, size.y) : Math.max(size.x, size.y);
        }
        Log.d("ERROR", "UIComponent context should always be an instance of Activity (getScreenWidth)");
        return 0;
    }

    public int getNumOfColumns(int cell_min_width, int padding) {
        return getNumofColumns(getScreenWidth(false), cell_min_width, padding);
    }

    /**
     * Integer division drops the remainder, for example (1920 - 2*40) / 300 gives 6 columns.
     */
    public int getNumofColumns(int screen_width, int cell_min_width, int padding) {
        return (screen_width - 2 * padding ) / cell_min_width;
    }

    public interface OnClickListener {
        public void onClick(UIComponent compoent);
    }

    public enum CellState {
        Scrolling, Opening, Opened
    }

    public interface OnCellChangedListener {
        public void OnCellChanged(CellState state);
    }

    public void setScale(Float scale) {
        // Uses a 5 ms duration.
        this.setScale(scale, 5);
    }

    /**
     * Both the end and the cancel callbacks of the shared listener notify mAnimationEndListener,
     * so its callback fires even when a newer scale animation interrupts this one.
     */
    public void setScale(Float scale, Integer duration) {
        if (mAnimatorListener == null) {
            mAnimatorListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mAnimationEndListener != null)
                        mAnimationEndListener.onEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (mAnimationEndListener != null)
                        mAnimationEndListener.onEnd();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
        }
        if (scale == 1) {
            this.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(duration)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(mAnimatorListener)
                    .start();
        } else {
            this.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(duration)
                    .setListener(mAnimatorListener)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }
        // Elevation is set to the scale factor itself, so a cell scaled to 1.1 draws above
        // siblings left at 1.0.
        setElevation(scale);
    }

    public void setupCellLayout() {
        // do it in subcells
    }

    /**
     * Caches the shorter display side by default, the counterpart of getScreenWidth; a
     * non-Activity context likewise caches 0.
     */
    public int getScreenHeight() {
        if (mScreenHeight == -1) {
            mScreenHeight = getScreenHeight(false);
        }
        return mScreenHeight;
    }

    public int getScreenHeight(Boolean long_height_if_landscape) {
        if (mContext instanceof Activity) {
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();

            Point size = new Point();
            try {
                display.getSize(size);
            } catch (java.lang.NoSuchMethodError ignore) {
                display.getSize(size);
            }

            return long_height_if_landscape ? Math.max(size.x, size.y) : Math.min(size.x, size.y);
        }
        Log.d("ERROR", "UIComponent context should always be an instance of Activity (getScreenHeight)");
        return 0;
    }

    /**
     * Passing nulls to defineNeighbors removes every directional link and also resets focusability
     * to match visibility.
     */
    public void recycle() {
        defineNeighbors(null, null, null, null);
        finalWidth = 0;
        finalX = 0;
        data = null;
        mRect = null;
    }

    /**
     * After the context is dropped, uncached screen size queries fall into the non-Activity branch
     * and return 0.
     */
    public void dealloc() {
        recycle();
        mContext = null;
    }

    public String localize(String key) {
        return D.localize(key);
    }

    public interface AnimationEndListener {
        public void onEnd();
    }

    /**
     * Notified when a setScale animation ends or is cancelled; clear drops it.
     */
    public AnimationEndListener mAnimationEndListener;

    public void setFrameRect(Rect r) {
        mRect = r;
    }

    /**
     * Last frame recorded by the setFrame methods, read by the frame getters and reused by
     * setFrameX, setFrameY, setWidth and setHeight.
     */
    public int mLeftFrame, mTopFrame, mWidthFrame, mHeightFrame, mRightFrame, mBottomFrame;

    public int getFrameWidth() {
        return mWidthFrame;
    }

    public int getFrameLeft() {
        return getFrameLeft(0);
    }

    public int getFrameLeft(int extra) {
        return mLeftFrame + extra;
    }

    public int getFrameRight(int extra) {
        return mRightFrame + extra;
    }

    public int getFrameHeight() {
        return mHeightFrame;
    }

    public int getFrameX() {
        return mLeftFrame;
    }

    public int getFrameY() {
        return mTopFrame;
    }

    public int getFrameY(int extra) {
        return getFrameY() + extra;
    }

    public int getFrameBottom(Integer extra) {
        return getFrameBottom() + extra;
    }

    /**
     * Bottom edge of the cached frame, for example top 100 and height 50 give 150.
     */
    public int getFrameBottom() {
        return mTopFrame + mHeightFrame;
    }

    public boolean isDebug() {
        return Debug.isDebuggerConnected();
    }

    public UIComponent getSelectedCell() {
        return focusedComponent;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    protected boolean isKids() {
        return Tools.isKids();
    }

    public void showRecordIcon() {}

    public void hideRecordIcon() {}

    public void showFullScreenImage(String imgUrl) {}

    public int getColor(String key) {
        return D.getColor(key);
    }

    public int getResourceId(String key) {
        return D.getResourceId(key);
    }

    /**
     * Returns a new empty object on each call.
     */
    public JSONObject getFocusedService() {
        return new JSONObject();
    }

    public LayoutTransition getTransition() {
        return this.getLayoutTransition();
    }

    /**
     * Installs a fresh LayoutTransition and additionally enables the given transition type on it.
     */
    public void setTransition(int type) {
        LayoutTransition transition = new LayoutTransition();
        this.setLayoutTransition(transition);
        this.getLayoutTransition().enableTransitionType(type);
    }

    // Shortcut
    public void resetTransition() {
        this.setLayoutTransition(null);
    }

    /**
     * The ripple drawable replaces any existing background.
     */
    public void setClickEffect() {
        this.setClickable(true);
        this.setFocusable(true);
        Drawable ripple = ContextCompat.getDrawable(getContext(), R.drawable.ripple);
        this.setBackground(ripple);
    }

    public void autoSizeTextTypeUniformWithConfiguration(TextView textView, int min_size, int max_size, int step) {
        // Sizes are given in dp.
        textView.setAutoSizeTextTypeUniformWithConfiguration(min_size, max_size, step, TypedValue.COMPLEX_UNIT_DIP);
    }

    public void setTextAlign(String align) {
        // to be implemented in sub class
    }

    public void setHidden(Boolean isHidden) {
        runOnUiThread(() -> {
            setVisibility(isHidden ? INVISIBLE : VISIBLE);
            setFocusable(!isHidden);
        });
    }

    /**
     * GONE also frees the view's space in the layout, whereas setHidden keeps it; focusability
     * follows visibility in both.
     */
    public void setVisibilityGone(Boolean isHidden) {
        runOnUiThread(() -> {
            setVisibility(isHidden ? GONE : VISIBLE);
            setFocusable(!isHidden);
        });
    }

    /**
     * A transparent fill with a stroke replaces any existing background.
     */
    public void setBorder(int borderWidth, int borderColor) {

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.TRANSPARENT); // Changes this drawbale to use a single color instead of a gradient
        gd.setStroke(borderWidth, borderColor);
        this.setBackground(gd);
    }


    /**
     * Clips drawing to a rounded outline the size of the view; the outline alpha of 0 keeps it
     * from casting a shadow.
     */
    public void setBorderRadius(int radius) {
        // Apply border radius
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                outline.setRoundRect(rect, radius);
                outline.setAlpha(0.0f);
            }
        });
    }

    /**
     * A background color of 0 gives a transparent fill.
     */
    public void setBorderRadius(int borderWidth, int borderColor, int borderRadius) {
        setBorderRadius(borderWidth, borderColor, borderRadius, 0);
    }

    public void setBorderRadius(int borderWidth, int borderColor, int borderRadius, int backgroundColor) {

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setStroke(borderWidth, borderColor);
        gd.setCornerRadius(borderRadius);
        this.setBackground(gd);
    }

    /**
     * A reference that is not a child gives index -1, and the cell is then appended at the end.
     */
    public void insertSubViewBefore(UIComponent cell, UIComponent componentReference) {
        int index = indexOfChild(componentReference);
        if (index == -1) {
            addView(cell);
        } else {
            addView(cell, index);
        }
    }

    /**
     * Two separate 100 ms animators, one per axis, started back to back so X and Y scale together.
     */
    public void scaleView(View view, float start, float end) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, start, end);
        scaleXAnimator.setDuration(100);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, start, end);
        scaleYAnimator.setDuration(100);
        // Start both axes together
        scaleXAnimator.start();
        scaleYAnimator.start();
    }
}
