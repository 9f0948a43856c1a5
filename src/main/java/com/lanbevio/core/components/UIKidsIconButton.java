/*
 * Adapts the icon button for kids mode: both icon views become 50 px squares centred at the top of
 * the button, and the focused view shows the theme asset recoloured with a fixed colour string
 * passed through the theme manager. On focus the normal icon is hidden and the label switches to a
 * size-20, centred font in the primary colour.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.view.KeyEvent;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.backend.managers.BackendProxy;

public class UIKidsIconButton extends UIIconButton {
    public UIKidsIconButton(Context context) {
        super(context);

    }


    @Override
    protected UIComponent init(Context context) {
        super.init(context);

        // Removes the focused icon's background so only the recoloured SVG marks focus.
        focusedView.getIcon().setBackground(null);
        return this;
    }

    @Override
    public void setFrame_2(int x, int y, int width, int height) {
        super.setFrame_2(x, y, width, height);

        int iconWidth = 50;
        // The incoming x is replaced because the icons are placed inside the button; a width of
        // 150 gives x = 50.
        x = (width - iconWidth) / 2;
        normalView.setFrameEx(x, 0, iconWidth, iconWidth);
        focusedView.setFrameEx(x, 0, iconWidth, iconWidth);
    }

    @Override
    public void setSkin(int normalIndicator, String svg) {
        super.setSkin(normalIndicator, svg);

        String asset = BackendProxy.getInstance().mThemeManager.getAsset(svg);
        // Without an asset, the skin set by the superclass stays.
        if (asset == null || asset.isEmpty()) return;
        svg = BackendProxy.getInstance().mThemeManager.applyTheme("#6AB6FF", false);
        svg = BackendProxy.getInstance().mThemeManager.forceThemeColor(asset, svg);
        focusedView.setSVG(svg);

    }

    @Override
    public void focusIn(KeyEvent event) {
        super.focusIn(event);
        normalView.setHidden(YES);
        label.setFont(20, MyApplication.sharedInstance.getLayoutString("general.primaryColor"), "center");

    }

    @Override
    public void focusOut(KeyEvent event) {
        super.focusOut(event);
        normalView.setHidden(NO);
    }

    public void updateTheme() {
        String asset = BackendProxy.getInstance().mThemeManager.getAsset(themeAssetId);
        String focusedColor = BackendProxy.getInstance().mThemeManager.applyTheme("#6AB6FF", false);
        if (asset != null)
            focusedView.setSVG(BackendProxy.getInstance().mThemeManager.forceThemeColor(asset, focusedColor));

        // The label font is reapplied only while focused, which matches what focusIn sets.
        if (focused)
            label.setFont(20, MyApplication.sharedInstance.getLayoutString("general.primaryColor"), "center");

    }
}
