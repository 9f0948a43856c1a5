/*
 * Builds the regular-profile header: a logo, an IconMenu row, a login button shown only to guests,
 * and a MenuListView of menu cells read from the app layout. buildView creates everything and
 * links focus from the icon menu down to the list. showSelectedIndex later moves the list to the
 * current universe and rewires the focus chain through the login button for guests. Choosing a row
 * stores its id in AppHeader.selectedId, passes its data to Utility and dispatches OPEN_UNIVERSE.
 * updateTheme reloads the logo only when the theme's asset string changes.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.middleware.Utility;
import com.lanbevio.core.components.cells.IconMenu;
import com.lanbevio.core.components.cells.MenuCellView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppHeaderNormal extends AppHeaderSub {

  public MenuListView menuListView;
  IconMenu iconMenu;
  UINativeButton loginButton;
  UIImageView logo;
  JSONArray menuData;
  private String CurrentlogoStr;

  public AppHeaderNormal(Context context) {
    super(context);
  }

  @Override
  protected UIComponent init(Context context) {
    return super.init(context);
  }

  @Override
  public void showSelectedIndex() {
    JSONObject universe = Utility.instance.getCurrentUniverse();

    // With no menu data, buildView returned before creating the list, so there is nothing to
    // select.
    if (menuData == null) {
      return;
    }
    if (universe != null) {
      AppHeader.selectedId = universe.optString("id");
      boolean found = false;

      for (int i = 0; i < menuData.length(); i++) {
        JSONObject item = menuData.optJSONObject(i);
        // Ids are compared ignoring case, and the first matching row wins.
        if (item.optString("id").equalsIgnoreCase(AppHeader.selectedId)) {
          setSelectedIndex(i);
          if (menuListView.focusedComponent != null)
            menuListView.focusedComponent.focusIn(null);
          found = true;
          break;
        }
      }

      if (!found) {
        // When the current universe has no menu entry, the selected-cell marker is detached so no
        // row appears selected.
        MenuCellView.selectedView.removeFromSuperview();
      }
    } else {
      // With no current universe, the list goes back to its first row.
      menuListView.scrollToIndex(0);
    }
    JSONObject profile = BackendProxy.getInstance().mProfilesManager.selectedProfile;

    // For example, the login button becomes hidden once the user is no longer a guest; focus then
    // falls back to the list.
    if (focusedComponent.isHidden()) {
      setFocusedComponentWith(menuListView);
    }
    // For guests the downward chain is iconMenu, loginButton, menuListView. Otherwise iconMenu
    // links straight to menuListView.
    if (Utility.instance.isGuest()) {
      loginButton.setHidden(NO);
      menuListView.upNeighbor = loginButton;
      loginButton.upNeighbor = iconMenu;

      loginButton.downNeighbor = menuListView;
      iconMenu.downNeighbor = loginButton;
    } else {
      loginButton.setHidden(YES);
      menuListView.upNeighbor = iconMenu;
      iconMenu.downNeighbor = menuListView;
    }
  }

  public void buildView() {
    // On a rebuild the previous children are detached before new ones are made.
    if (initialized) {
      logo.removeFromSuperview();
      iconMenu.removeFromSuperview();
      loginButton.removeFromSuperview();
      menuListView.removeFromSuperview();
    }

    initialized = true;

    setFrameEx(20, 30, 330, getScreenHeight() - 60);
    setBorderRadius(30);

    JSONObject color = Tools.getRGB("#000627");
    // The fixed base colour is drawn at 90% opacity; updateTheme later replaces it with the themed
    // version.
    runOnUiThread(() -> setBackgroundColor(Color.argb((int) (0.9 * 255), color.optInt("r"), color.optInt("g"), color.optInt("b"))));

    addSubView(logo = new UIImageView(getContext().getApplicationContext()));
    logo.setImageResource(R.drawable.orbit_now);
    logo.setBackgroundSize("100% 100%");
    logo.setFrameEx(0, dpToPx(15), LayoutParams.MATCH_PARENT, dpToPx(80));

    iconMenu = new IconMenu(getContext().getApplicationContext());
    updateMessagesIndicator();
    addSubView(iconMenu);
    iconMenu.setFrameEx(0, logo.getFrameBottom(30), LayoutParams.MATCH_PARENT, dpToPx(30));
    iconMenu.setFocusable(true);

    addSubView(loginButton = new UINativeButton(getContext().getApplicationContext()));
    loginButton.setBorderRadius(dpToPx(35));
    loginButton.setBorder(0, 0);
    loginButton.setBackgroundColor(Color.argb(36, 255, 255, 255));
    loginButton.setText(localize("login"));

    loginButton.setFrame(0, iconMenu.getFrameBottom(10), LayoutParams.WRAP_CONTENT, dpToPx(30), Gravity.CENTER_HORIZONTAL);
    loginButton.setPadding(dpToPx(10), 0, dpToPx(10), 0);

    loginButton.applyFont(13, 15, getColor("orbit_white"));

    loginButton.setHidden(YES);

    // The barker flag selects an alternative menu layout.
    if (MyApplication.sharedInstance.isBarkerChannelEnabled()) {
      menuData = MyApplication.sharedInstance.getLayout("menu_barker");
    } else {
      menuData = MyApplication.sharedInstance.getLayout("menu");
    }

    if (menuData == null) {
      return;
    }

    // Hidden entries are removed in place. The i-- makes the loop revisit the same slot: if items
    // 2 and 3 are hidden, removing 2 shifts 3 into slot 2, which is then checked.
    for (int i = 0; i < menuData.length(); i++) {
      JSONObject item = menuData.optJSONObject(i);
      if (item.optBoolean("hidden")) {
        menuData.remove(i);
        i--;
      }
    }

    // The list gets the frame height minus 390, split over 6 visible rows; for example, a frame of
    // 1020 gives 630 / 6 = 105 per row.
    int rowHeight = (this.getFrameHeight() - 300 - 90) / 6;

    menuListView = new MenuListView(getContext());
    menuListView.setFocusable(true);
    menuListView.rowHeight = rowHeight;
    addSubView(menuListView);

    menuListView.numberOfVisibleCells = 6;
    menuListView.isMoveFocus = true;
    // The list is positioned below the login button even while that button is hidden.
    menuListView.setFrameEx(0, loginButton.getFrameBottom(10), getFrameWidth(), getFrameHeight() - 300 - 90);

    menuListView.cellRendererClass = "MenuCellView";
    menuListView.setDataArray(menuData, 0);
    setSelectedIndex(0);
    setFocusedComponentWith(menuListView);

    menuListView.upNeighbor = iconMenu;
    iconMenu.downNeighbor = menuListView;

    logo.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);
    loginButton.setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);

    updateTheme();
    iconMenu.updateTheme();
  }

  public void updateMessagesIndicator() {
    JSONArray messages = Utility.instance.getMessagesList();
    // The dot is hidden first. It is shown for the first message whose readAt is false or missing,
    // because optBoolean defaults to false.
    iconMenu.messages.redIndicator.setHidden(YES);

    if (messages != null && messages.length() > 0) {
      for (int i = 0; i < messages.length(); i++) {
        JSONObject message = messages.optJSONObject(i);
        if (message != null && !message.optBoolean("readAt")) {
          //has unread messages
          iconMenu.messages.redIndicator.setHidden(NO);
          break;
        }
      }
    }
  }

  @Override
  public boolean handleKeyboardEvent(KeyEvent event) {
    boolean handled = super.handleKeyboardEvent(event);

    // Right acts like pressing the focused row, whatever the children did with the key.
    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
      selectMenuItem();
      MyApplication.sharedInstance.updateTopIconView();
      return true;
    }

    if (!handled && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      Utility.instance.handleHeaderBack();
      return true;
    }

    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
      // Center on the login button is always consumed, but it opens login only for guests.
      if (focusedComponent == loginButton) {
        if (Utility.instance.isGuest()) {
          Utility.instance.logFirebaseEvent("LOGIN_SETTING_PAGE");
          Utility.instance.dispatchEventName("OPEN_LOGIN");
          MyApplication.sharedInstance.hideHeader();
          iconMenu.resetSelected();
        }
        return true;
      } else if (focusedComponent == menuListView) {
        return selectMenuItem();
      }
    }

    return handled;
  }

  public boolean selectMenuItem() {
    // Always returns true, so the key counts as consumed even when no row has focus.
    if (menuListView != null) {
      if (menuListView.focusedComponent != null) {

        AppHeader.selectedId = menuListView.focusedComponent.data.optString("id");
        menuListView.focusedComponent.updateSelected();
        MyApplication.sharedInstance.hideHeader();

        // The details data is set before OPEN_UNIVERSE is dispatched.
        Utility.instance.setDetailsData(menuListView.focusedComponent.data);
        Utility.instance.dispatchEventName("OPEN_UNIVERSE");
        iconMenu.resetSelected();
      }
    }
    return true;
  }

  public void setSelectedIndex(int index) {
    // Acts only while the list holds focus. index must lie within menuData, and scrollToIndex then
    // moves focus one cell at a time.
    if (focusedComponent != menuListView)
      return;

    AppHeader.selectedId = menuData.optJSONObject(index).optString("id");
    menuListView.scrollToIndex(index);
  }

  public void focusOut() {
    // Focus out only clears the flag; focus in also returns focus to the list if the focused child
    // is hidden.
    focused = false;
  }

  public void focusIn() {
    focused = true;

    if (focusedComponent.isHidden()) {
      setFocusedComponentWith(menuListView);
    }
  }

  @Override
  public void updateTheme() {
    runOnUiThread(() -> {
      final String assetType = BackendProxy.getInstance().mThemeManager.getAssetType("logo");
      final String asset = BackendProxy.getInstance().mThemeManager.getAsset("logo");

      // The last applied asset string is kept, so an unchanged theme does not reload the logo.
      if (!asset.equals(CurrentlogoStr)) {
        CurrentlogoStr = asset;
        if (logo != null) {
          if (!Tools.isNullOrEmpty(asset)) {
            // An asset typed as svg is drawn as SVG; anything else is passed to setImageResource
            // as a resource string.
            if (!assetType.isEmpty() && assetType.equals("svg")) {
              logo.setSVG(asset);
            } else {
              logo.setImageResource(asset);
            }
          } else {
            logo.setImageResource(R.drawable.orbit_now);
          }
        }
      }

      iconMenu.updateTheme();
      // The base colour goes through the theme first, then is drawn at 90% opacity like the
      // initial background.
      JSONObject rgbColor = Tools.getRGB(BackendProxy.getInstance().mThemeManager.applyTheme("#000627", false));
      setBackgroundColor(Color.argb((int) (0.9 * 255), rgbColor.optInt("r"), rgbColor.optInt("g"), rgbColor.optInt("b")));
    });
  }
}
