/*
 * Menu entry cell that shows an icon and a localized label in a horizontal row, with border views
 * marking the focused and the selected entry. init builds the row and calls arrange; setData sets
 * the text, then the icon, then the selection state. The two borders are static, so all instances
 * share one focus view and one selected view, and each can sit in only one cell at a time.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.lanbevio.core.components.AppHeader;
import com.lanbevio.core.components.BorderView;
import com.lanbevio.core.components.UIComponent;
import com.lanbevio.core.components.UIImageView;
import com.lanbevio.core.components.UILabel;

import org.json.JSONObject;

public class MenuCellView extends UIComponent {

    LinearLayout container;
    UIImageView icon;
    UILabel label;
    /**
     * Created by the first cell to run init and reused by every later cell; selectedView is
     * created in the same branch.
     */
    public static BorderView focusView;
    public static BorderView selectedView;

    public MenuCellView(Context context) {
        super(context);
    }

    protected UIComponent init(Context context){
        super.init(context) ;
        reuseIdentifier = "MenuCellView" ;

        container = new LinearLayout(context);
        addSubView(container);
        container.setOrientation(LinearLayout.HORIZONTAL);


        // Both borders share one params object that fills the parent with a 10px margin on each
        // side, since setMargins takes pixels here, not dp.
        if(focusView == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(10, 10, 10, 10);
            focusView = new BorderView(context);
            focusView.setBorderView(Tools.parseColor("#6ab6ff"), 0.08f);
            focusView.setLayoutParams(params);


            selectedView = new BorderView(context);
            selectedView.setBorderView(Tools.parseColor("#3379d9"), 0.6f);
            selectedView.setLayoutParams(params);
        }
        icon = new UIImageView(context);
        icon.setBackgroundSize("cover");
        container.addView(icon);

        label = new UILabel(context);
        container.addView(label);
        label.applyFont(label.getLabel(),6, 13, Color.WHITE);
        // Mirrors the icon horizontally when the app reports right-to-left and leaves it
        // unmirrored otherwise; arrange does the same for the label.
        icon.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
        arrange();
        return this;
        
    }

    /**
     * The icon is a 15dp square with 25dp before it and 5dp after; the label adds its own 20dp
     * left margin, so text starts 25dp after the icon and fills the row height.
     */
    public void arrange(){
        int width = dpToPx(15);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.setMargins(dpToPx(25), 0, dpToPx(5), 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(params);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        labelParams.setMargins(dpToPx(20), 0, 0, 0);

        label.setLayoutParams(labelParams);
        label.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
    }

    public void setData(JSONObject data) {
        super.setData(data);
        this.data = data;
        label.setText(localize(data.optString("id")));
        updateTheme();
        updateSelected();
    }

    public void updateTheme() {
        if(data == null) return;
        // A theme asset for the id wins and is drawn as SVG recolored to white; otherwise the
        // bundled drawable named by the icon field is used.
        String asset = BackendProxy.getInstance().mThemeManager.getAsset(data.optString("id"));
        if (asset != null) {
            asset = BackendProxy.getInstance().mThemeManager.forceThemeColor(asset, "#FFFFFF");
            icon.setSVG(asset);
        }else {
            icon.setImageResource(getImageResource(data.optString("icon")));
        }
    }

    /**
     * Maps a known icon file name to a bundled drawable; any other name, including an empty string
     * from a missing field, yields 0.
     */
    public int getImageResource(String resource){
        switch (resource){
            case "menu-epg.png":
                return R.drawable.menu_epg;

            case "picto_menu_vod.png":
                return R.drawable.menu_vod;


            case "picto_more.png":
                return R.drawable.menu_more;


            case "picto_my_video.png":
                return R.drawable.menu_my_video;


            case "picto_menu_live_tv.png":
                return R.drawable.menu_live_tv;

            case "menu-home.png":
                 return R.drawable.menu_home;
        }
  return 0;
    }

    @Override
    public void updateSelected() {
        // The id match ignores case; removing the shared border first detaches it from whichever
        // cell held it, and index 0 draws it behind the row.
        if(data.optString("id").equalsIgnoreCase(AppHeader.selectedId)){
            selectedView.removeFromSuperview();
            addView(selectedView, 0);
        }
    }
    @Override
    public void focusIn(KeyEvent keyEvent){
        super.focusIn(keyEvent);
        runOnUiThread(() -> {

            insertSubViewBefore(focusView, label);

            // Centers the focus border vertically, so a 60px cell with a 40px border gives a top
            // of 10.
            focusView.setTop((int) ((getFrameHeight() - focusView.getFrameHeight()) * 0.5));
            updateSelected();
        });

    }

    @Override
    public void focusOut(KeyEvent keyEvent) {
        super.focusOut(keyEvent);
        runOnUiThread(() -> {
            focusView.removeFromSuperview();
            setBackgroundColor(Color.TRANSPARENT);
        });

    }
}
