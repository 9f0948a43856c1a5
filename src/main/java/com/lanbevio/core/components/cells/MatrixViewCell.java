/*
 * A UniverseContentCell variant without the overlay and progress bar, whose clipping is turned off
 * so it can scale past its bounds. Focus animates it from 1.0 to 1.1 and back, with
 * renderAnimation mapping progress 0–100 onto scale.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.view.KeyEvent;

import com.lanbevio.core.components.UIComponent;

public class MatrixViewCell extends UniverseContentCell {

    public MatrixViewCell(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        // Clipping is disabled so content drawn outside the bounds at 1.1 scale isn't cut.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        imageHolderOverlay.removeFromParent();
        progressBar.removeFromParent();
        setupAnimator();
        return this;
    }

    /**
     * Endpoints for the running animation, assigned by focusIn and focusOut just before scaleView
     * starts.
     */
    private float finalScale, startScale;

    @Override
    public void focusIn(KeyEvent event) {
        // Only sets the flag and animates; super.focusIn is not called.
        focused = true;
        scaleView(this, startScale = 1.0f, finalScale = 1.1f);
    }

    @Override
    public void focusOut(KeyEvent event) {
        focused = false;
        scaleView(this, startScale = 1.1f, finalScale = 1.0f);
    }

    @Override
    protected void renderAnimation(int progress) {
        super.renderAnimation(progress);
        // Linear interpolation: during focusIn, progress 50 gives 1.0 + 0.5 × 0.1 = 1.05.
        float newScale = startScale + (((float)progress / 100) * (finalScale - startScale));
        setScale(newScale);
    }
}
