package com.lanbevio.core.components;

import android.content.Context;

import com.mivanix.orbitnow.Tools;

public class BorderView extends UIComponent {

    UIComponent bgColor;
    public BorderView(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);

        addSubView(bgColor = new UIComponent(context));
        bgColor.setBackgroundColor(Tools.parseColor("#3379d9"));
        bgColor.setBorderRadius(50);

        return this;
    }

    /**
     * Fades the rounded highlight by setting its alpha, from 0 (hidden) to 1 (opaque).
     */
    public void setBorderView(int color, float alpha) {
        bgColor.setAlpha(alpha);
    }
}
