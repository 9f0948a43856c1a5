/*
 * Builds the kids-profile header: a logo and two icon buttons, kids above search, linked to each
 * other for focus. Center on the kids button opens profiles, center on search opens the search
 * universe, and both hide the header. Right toggles the header. updateTheme swaps the logo for a
 * theme asset and recolours the kids button's focused icon.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.Utility;

import org.json.JSONObject;

public class AppHeaderKids extends AppHeaderSub {

  public UIKidsIconButton searchCell, kidsCell;
  
  UIImageView logo;

  public AppHeaderKids(Context context) {
    super(context);
  }

  public void buildView() {
    // buildView may run more than once, so the children from the previous build are detached
    // before new ones are created.
    if (initialized) {
      logo.removeFromSuperview();
      kidsCell.removeFromSuperview();
      searchCell.removeFromSuperview();
    }

    initialized = true;

    setFrameEx(20, 30, 350, getScreenHeight() - 60);
    runOnUiThread(() -> {
      // 0.9 * 255 = 229.5, which the cast truncates to an alpha of 229.
      setBackgroundColor(Color.argb((int) (0.9 * 255), 18, 0, 39));
    });

    addSubView(logo = new UIImageView(getContext()));
    logo.setImageResource(R.drawable.orbit_now);
    logo.setFrameEx(55, 55, 240, 136);

    kidsCell = new UIKidsIconButton(getContext());
    searchCell = new UIKidsIconButton(getContext());

    kidsCell.setFrameEx(0, 333, 350, 112);
    // The search button is positioned from the kids button's bottom edge with an offset of 80, so
    // moving the kids button moves both.
    searchCell.setFrameEx(0, kidsCell.getFrameBottom(80), 350, 112);

    kidsCell.normalView.setSVG(MyApplication.sharedInstance.getLayoutString("icons.kids_icon"));
    kidsCell.focusedView.setSVG(MyApplication.sharedInstance.getLayoutString("icons.kids_icon_focused"));
    searchCell.setSkin(R.drawable.menu_search, "search");

    addSubView(kidsCell);
    addSubView(searchCell);

    kidsCell.defineNeighbors(null, null, null, searchCell);
    searchCell.defineNeighbors(null, null, kidsCell, null);

    // Focus starts on the kids button after every build.
    setFocusedComponentWith(kidsCell);

    logo.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
  }

  @Override
  public boolean handleKeyboardEvent(KeyEvent event) {
    boolean handled = super.handleKeyboardEvent(event);

    // Right is checked before the handled flag, so it toggles the header even when a child already
    // consumed the key.
    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) { // toggle menu
      MyApplication.sharedInstance.toggleHeader();
      return true;
    }

    // Back reaches Utility only when no child consumed it.
    if (!handled && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      Utility.instance.handleHeaderBack();
      return true;
    }

    // Center is always reported as consumed, even when neither button has focus.
    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
      if (focusedComponent == kidsCell) {
        Utility.instance.dispatchEventName("OPEN_PROFILES");
        MyApplication.sharedInstance.hideHeader();
      } else if (focusedComponent == searchCell) {
        JSONObject data = new JSONObject();
        JSONHelper.put(data, "id", "search");

        Utility.instance.setDetailsData(data);
        Utility.instance.dispatchEventName("OPEN_UNIVERSE");
        MyApplication.sharedInstance.hideHeader();
      }
      return true;
    }

    return handled;
  }

  @Override
  public void updateTheme() {
    runOnUiThread(() -> {
      final String asset = BackendProxy.getInstance().mThemeManager.getAsset("kids_logo");
      // With no kids_logo asset in the theme, the bundled drawable is shown instead.
      if (asset != null && !asset.isEmpty()) {
        logo.setSVG(asset);
      } else {
        logo.setImageResource(R.drawable.orbit_now);
      }

      kidsCell.updateTheme();
      String svg = MyApplication.sharedInstance.getLayoutString("icons.kids_icon_focused");

      // The focused kids icon is recoloured through the theme manager with a fixed colour each
      // time the theme updates, overriding the SVG set in buildView.
      final String focusedSvg = BackendProxy.getInstance().mThemeManager.forceThemeColor(svg, "#6AB6FF");
      kidsCell.focusedView.setSVG(focusedSvg);

      searchCell.updateTheme();
    });
  }
}
