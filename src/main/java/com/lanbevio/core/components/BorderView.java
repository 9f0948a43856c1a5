/*
 * A container holding one rounded blue highlight view; setBorderView only changes that highlight's
 * alpha.
 */
package com.lanbevio.core.components;

import android.content.Context;

import com.mivanix.orbitnow.Tools;

public class BorderView extends UIComponent {

    UIComponent highlight;
    public BorderView(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);

        // The highlight is the only child, and setBorderView acts on nothing else.
        addSubView(highlight = new UIComponent(context));
        highlight.setBackgroundColor(Tools.parseColor("#3379d9"));
        highlight.setBorderRadius(50);

        return this;
    }

    /**
     * Fades the rounded highlight by setting its alpha, from 0 (hidden) to 1 (opaque).
     */
    public void setBorderView(int color, float alpha) {
        highlight.setAlpha(alpha);
    }
}
