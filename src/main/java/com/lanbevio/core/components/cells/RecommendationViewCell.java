/*
 * A universe content cell that changes only its recycle id and keeps all inherited layout and
 * behavior.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;

import com.lanbevio.core.components.UIComponent;

public class RecommendationViewCell extends UniverseContentCell {
    public RecommendationViewCell(Context context) {
        super(context);
    }

    protected UIComponent init(Context context){
        super.init(context);
        recycleId = "RecommendationViewCell" ;

        return this;
    }
}
