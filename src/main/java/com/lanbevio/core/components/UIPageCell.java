/*
 * One indicator dot for UIPager: a round-cornered hole holds a dot whose colour shows whether this
 * cell is selected.
 */
package com.lanbevio.core.components;

import android.content.Context;

import com.mivanix.orbitnow.Tools;

class UIPageCell extends UIComponent {
    boolean selected = false;
    private UIComponent dot;

    public UIPageCell(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        UIComponent hole = new UIComponent(context);
        addView(hole);

        UIComponent dot = new UIComponent(context);
        hole.setBorderRadius(40 / 2);
        hole.addView(dot);

        // Kept in a field so setSelected can recolour the dot after init.
        this.dot = dot;

        return this;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            // The selected and unselected colours are fixed here and are not taken from the theme.
            dot.setBackgroundColor(Tools.parseColor("#6ab6ff"));
        } else {
            dot.setBackgroundColor(Tools.parseColor("#c0c4ce"));
        }
    }
}
