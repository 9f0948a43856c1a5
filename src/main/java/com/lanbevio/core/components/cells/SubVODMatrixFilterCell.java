/*
 * A VOD matrix filter cell variant with its own reuse identifier and a text font size of 12;
 * everything else is inherited.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;

import com.lanbevio.core.components.UIComponent;

public class SubVODMatrixFilterCell extends VODMatrixFilterCell {

    public SubVODMatrixFilterCell(Context context) {
        super(context);
    }

    protected UIComponent init(Context context) {
        super.init(context);
        reuseIdentifier = "SubVODMatrixFilterCell" ;
        text.setFontSize(12);
        return this;
    }


}
