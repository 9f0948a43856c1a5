/*
 * Icon button with one extra public UIComponent, given 6dp rounded corners and a red background
 * and added after the parent's views; this class sets no size or position for it.
 */
package com.lanbevio.core.components;

import android.content.Context;

import com.mivanix.orbitnow.Tools;

public class UIIconButtonIndicator extends UIIconButton {

    public UIComponent redIndicator;

    public UIIconButtonIndicator(Context context) {
        super(context);
    }

    protected UIComponent init(Context context) {
        super.init(context);


        redIndicator = new UIComponent(context);
        redIndicator.setBorderRadius(dpToPx(6));
        redIndicator.setBackgroundColor(Tools.parseColor("#e02e56"));
        this.addSubView(redIndicator);

        return this;
    }

}
