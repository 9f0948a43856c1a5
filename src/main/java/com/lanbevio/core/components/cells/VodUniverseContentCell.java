/*
 * A content cell that registers under its own recycle id and hides its title once focus leaves,
 * after the parent's focus-out handling has run.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.view.KeyEvent;

import com.lanbevio.core.components.UIComponent;

public class VodUniverseContentCell extends UniverseContentCell {

    public VodUniverseContentCell(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context){
        super.init(context);
        // Set after super.init so this id replaces any the parent assigns.
        this.recycleId = "VodUniverseContentCell";
        return this;
    }

    @Override
    public void focusOut(KeyEvent keyEvent) {
        super.focusOut(keyEvent);
        title.setHidden(YES);
    }

}
