/*
 * A simple button with a translucent white background (alpha 36 of 255), set in init and restored
 * on focus out, plus a font helper that targets the inner label's TextView.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;

public class UINativeButton extends UISimpleButton {


    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        setBackgroundColor(Color.argb(36, 255,255, 255));
        return this;

    }
    public UINativeButton(Context context) {
        super(context);

    }

    @Override
    public void focusOut(KeyEvent event) {
        super.focusOut(event);
        setBackgroundColor(Color.argb(36, 255,255, 255));
    }

    public void applyFont(int typeface, int size, int color) {
        applyFont(mLabel.getLabel(), typeface, size, color);
    }
}
