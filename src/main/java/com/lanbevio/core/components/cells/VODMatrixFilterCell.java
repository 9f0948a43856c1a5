/*
 * A MatrixFilterCell variant that keeps the parent's setup and only changes its reuse identifier
 * and sets a 15-point text size.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;

import com.lanbevio.core.components.UIComponent;

public class VODMatrixFilterCell extends MatrixFilterCell {
    public VODMatrixFilterCell(Context context){
        super(context);
    }
    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        reuseIdentifier = "VODMatrixFilterCell";

        text.setFontSize(15);
        return this;
    }
}
