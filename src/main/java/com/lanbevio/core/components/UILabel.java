/*
 * Shows one line of text in a TextView inside the component, ellipsized at the end by default, and
 * can draw a coloured line along its bottom edge. Text updates are posted to the UI thread, while
 * the font, colour, gravity and line-count setters act on the TextView at once; onDraw paints the
 * bottom line after showBottomLine has been called.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.helpers.StringHelper;

public class UILabel extends UIComponent {

    protected TextView mLabel;
    private int mBottomLineHeight = 0;
    private int mColor;
    private Rect mRect;
    private Paint mPaint;
    public Boolean mBottomLine;

    public UILabel(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        setFocusable(true);
        mColor = Color.WHITE;
        mRect = new Rect();

        //Bottom line settings
        mPaint = new Paint(); // set paint properties
        mPaint.setColor(mColor);
        mBottomLine = false;


        mLabel = new TextView(context);
        mLabel.setSingleLine(true);
        mLabel.setMaxLines(1);
        mLabel.setEllipsize(TextUtils.TruncateAt.END);
        addView(mLabel);
        setTextColor(Color.WHITE);
        FrameLayout.LayoutParams labelLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        labelLayout.gravity = Gravity.CENTER_VERTICAL;
        mLabel.setLayoutParams(labelLayout);

        mLabel.setText("");
        // Frame layouts skip onDraw by default; turning drawing on lets onDraw paint the bottom
        // line.
        setWillNotDraw(false);
        // The superclass init runs last, after the TextView exists, and its result is returned.
        return super.init(context);

    }

    public void setMultiLines(int lines) {
        mLabel.setSingleLine(false);
        // A count of zero or less skips setMaxLines, leaving whatever setSingleLine(false) left.
        if (lines > 0)
            mLabel.setMaxLines(lines);
    }

    @Override
    public void setText(final String text) {
        setText(text, false);
    }

    public void setText(final String text, boolean isHtml) {

        // The text is set later on the UI thread, so a getText call right after can still return
        // the previous text.
        runOnUiThread(() -> {
            if(isHtml) {
                StringHelper.setFormattedHtmlText(mLabel, text);
            }
            else {
                mLabel.setText(text);
            }
        });
    }

    public String getText() {
        return mLabel.getText().toString();
    }

    public void setLineColor(int color) {
        mColor = color;
        mPaint.setColor(mColor);
    }

    public void setLineColor(String color, int defaultColor) {
        try {
            // A colour that fails to parse is ignored, and defaultColor is used instead.
            defaultColor = Tools.parseColor(color);
        } catch (Exception e) {
        }

        mColor = defaultColor;
        mPaint.setColor(mColor);

    }

    public void setLineHeight(int height) {
        mBottomLineHeight = height;
    }

    public void setSecureField() {
        mLabel.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public UILabel showBottomLine() {
        mBottomLine = true;
        return this;
    }

    public UILabel hideBottomLine() {
        mBottomLine = false;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBottomLine) {
            //Draw bottom line
            int lineBottom = getHeight();
            int lineTop = getHeight() - dpToPx(2);

            if (mBottomLineHeight > 0)
                lineTop = getHeight() - mBottomLineHeight;

            mRect.set(0, lineTop, getWidth(), lineBottom);
            canvas.drawRect(mRect, mPaint);
        }
    }

    public void setTextColor(int color) {
        mLabel.setTextColor(color);
    }

    public void setTextColor(String color, int defaultColor) {
        // Null or empty strings, and strings that fail to parse, fall back to defaultColor.
        if (color != null && !color.isEmpty()) {
            try {
                defaultColor = Tools.parseColor(color);
            } catch (Exception e) {
            }
        }
        mLabel.setTextColor(defaultColor);
    }

    public void setTextGravity(int gravity) {
        // Replaces any earlier layout params with wrap-content ones, then applies the same gravity
        // to the label's position and to its text.
        FrameLayout.LayoutParams labelLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        labelLayout.gravity = gravity;
        mLabel.setLayoutParams(labelLayout);
        mLabel.setGravity(gravity);
    }

    public void setTextSize(int value) {
        // The int is read as sp, the unit TextView.setTextSize(float) uses, so this matches
        // setFontSize.
        mLabel.setTextSize(value);
    }

    public TextView getLabel() {
        return mLabel;
    }

    public void setSingleLine(boolean value) {
        mLabel.setSingleLine(value);

    }
    public void noWrap() {
        mLabel.setSingleLine(true);
        mLabel.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setFontSize(int value){
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
    }

    public void setFont(int value, String textColor) {
        // The alignment follows the reading direction: "right" in RTL, "left" otherwise.
        setFont(value, textColor, MyApplication.sharedInstance.isRTL() ? "right" : "left");
    }

    public void setFont(int size, String textColor, String alignment, int style) {
        applyFont(mLabel, style, size, Tools.parseColor(textColor));
        setTextAlign(alignment);
    }

    public void setFont(int value, String textColor, String alignment) {
        setFont(value, textColor, alignment, 13);
    }

    @Override
    public void setTextAlign(String alignment) {
        // "left" and "right" map to START and END, which follow the layout direction; any other
        // string leaves the gravity unchanged, and null throws.
        switch (alignment) {
            case "left":
                mLabel.setGravity(Gravity.START);
                break;
            case "center":
                mLabel.setGravity(Gravity.CENTER);
                break;
            case "right":
                mLabel.setGravity(Gravity.END);
                break;
        }
    }

    public void setAsMultiline(int line) {
        mLabel.setMaxLines(line);
        mLabel.setEllipsize(TextUtils.TruncateAt.END);
        mLabel.setSingleLine(false);
    }
}
