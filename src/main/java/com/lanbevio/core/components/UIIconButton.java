/*
 * Icon button that layers an icon view, a label and two highlight overlays: a rounded gradient
 * fill shown while focused and a rounded outline shown while selected. focusIn, focusOut and
 * setSelected share the inherited focused and selected flags and toggle the overlays so at most
 * one is visible, with focus taking priority. init centres a 15dp icon and 30dp-wide overlays;
 * setFrame_2 later swaps in full-size overlays and explicit frames for icon and label. setSkin
 * chooses between a recoloured theme SVG and a drawable resource.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;

public class UIIconButton extends UIComponent {

    UILabel label;
    String themeAssetId;
    UIImageView focusedView;
    UIImageView selectedView;
    UIImageView normalView;

    /**
     * Icon button with a label and focus/selection highlights
     * @param context The activity/context for graphics and utilities
     */
    public UIIconButton(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);

        normalView = new UIImageView(context);
        normalView.setBackgroundSize("fit_center");
        normalView.setBackgroundPosition("center");
        FrameLayout.LayoutParams normalViewParams = new FrameLayout.LayoutParams(dpToPx(15), dpToPx(15));
        normalViewParams.gravity = Gravity.CENTER;
        normalView.setLayoutParams(normalViewParams);
        addSubView(label = new UILabel(context));
        label.setLineHeight(label.getFrameHeight());
        label.setFont(20,"#FFFFFF","center");

        focusedView = new UIImageView(context);
        // Both overlays start hidden; focusIn, focusOut and setSelected decide which one shows.
        focusedView.setHidden(YES);
        focusedView.setGradientBackground("#6ab6ff",1,"#3379d9",1);
        focusedView.setBorderRadius(dpToPx(30));
        FrameLayout.LayoutParams focusedViewParams = new FrameLayout.LayoutParams(dpToPx(30), FrameLayout.LayoutParams.MATCH_PARENT);
        focusedViewParams.gravity = Gravity.CENTER;
        focusedView.setLayoutParams(focusedViewParams);
        selectedView = new UIImageView(context);
        selectedView.setBorderRadius(dpToPx(1),Tools.parseColor("#6ab6ff"),dpToPx(30));
        FrameLayout.LayoutParams selectedViewParams = new FrameLayout.LayoutParams(dpToPx(30), FrameLayout.LayoutParams.MATCH_PARENT);
        selectedViewParams.gravity = Gravity.CENTER;
        selectedView.setLayoutParams(selectedViewParams);
        selectedView.setHidden(YES);
        this.addSubView(focusedView);
        this.addSubView(selectedView);
        this.addSubView(normalView);


        // Mirrors the label horizontally when the application reports right-to-left; otherwise its
        // scale stays 1.
        this.label.setScaleX(MyApplication.sharedInstance.isRTL()?-1:1);



        return this;
    }

    @Override
    public void setFrame_2(int x, int y, int width, int height) {
        // Replaces the centred layout from init. Both overlays become full size
        // (MATCH_PARENT), and the label sits 10 below the icon's bottom, 43 high and as wide as the
        // button.
        super.setFrame_2(x, y, width, height);
        // The icon frame is set first because the label's top comes from
        // normalView.getFrameBottom(10).
        normalView.setFrameEx(12, 12, dpToPx(16),dpToPx(16));

        focusedView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        focusedView.setBorderRadius(28);
        selectedView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        selectedView.setBorderRadius(26);
        label.setFrameEx(0, normalView.getFrameBottom(10), width, 43);
    }

    public void setSkin(int normalIndicator) {
        setSkin(normalIndicator,null);
    }
    /**
     * Stores the asset id, then asks the theme manager for that asset; a non-null result goes
     * through forceThemeColor to white and into setSVG, otherwise the drawable resource
     * normalIndicator is shown. The one-argument overload passes a null id.
     */
    public void setSkin(int normalIndicator,String themeAsset) {
        themeAssetId = themeAsset;
        String source = BackendProxy.getInstance().mThemeManager.getAsset(themeAsset);
        if(source != null){
            String newSVG = BackendProxy.getInstance().mThemeManager.forceThemeColor(source,"#FFFFFF");
            normalView.setSVG(newSVG);
        }else{
            normalView.setImageResource(normalIndicator);
        }
    }

    @Override
    public void focusIn(KeyEvent event) {
        super.focusIn(event);
        this.focused = true;
        focusedView.setHidden(NO);
        // Focus hides the selection outline, so only the filled highlight and the blue label show.
        selectedView.setHidden(YES);
        label.setFont(20, "#3379d9", "center");
    }

    @Override
    public void focusOut(KeyEvent event) {
        super.focusOut(event);
        this.focused = false;
        focusedView.setHidden(YES);
        // The outline comes back only if the button is still selected when focus leaves.
        if(selected){
            selectedView.setHidden(NO);
        }
        label.setFont(20, "#FFFFFF", "center");
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.selected = selected;
        if(focused){
            focusedView.setHidden(NO);
            selectedView.setHidden(YES);
        }else{
            focusedView.setHidden(YES);
            selectedView.setHidden(YES);
            if(this.selected){
                selectedView.setHidden(NO);
            }
        }
    }

}
