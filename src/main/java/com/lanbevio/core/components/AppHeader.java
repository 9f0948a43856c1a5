/*
 * Shows a fixed-width side header that holds one of two sub-headers, chosen by whether the active
 * profile is a kids profile. init creates both sub-headers, and buildView sizes this container and
 * builds both. setupHeader then attaches one of them as selectedHeader, and key events and
 * selection display go to whichever is attached. The static selectedId is written by the normal
 * header with the id of the chosen menu entry.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.lanbevio.core.components.cells.MenuCellView;

public class AppHeader extends UIComponent {

  /**
   * Static, so the id is shared by every header instance and survives a rebuild.
   */
  static public String selectedId;
  private AppHeaderKids kidsHeader;
  private AppHeaderNormal normalHeader;
  private AppHeaderSub selectedHeader;

  public AppHeader(Context context) {
    super(context);
  }

  @Override
  protected UIComponent init(Context context) {
    super.init(context);

    normalHeader = new AppHeaderNormal(context);
    kidsHeader = new AppHeaderKids(context);

    return this;
  }

  @Override
  public void dealloc() {
    // The selected and focused menu cells are static fields of MenuCellView, so they are released
    // and cleared here rather than by the sub-headers.
    if (MenuCellView.selectedView != null) {
      MenuCellView.selectedView.dealloc();
    }
    if (MenuCellView.focusView != null) {
      MenuCellView.focusView.dealloc();
    }

    MenuCellView.selectedView = null;
    MenuCellView.focusView = null;
  }

  public void buildView() {
    setLayoutParams(new FrameLayout.LayoutParams(dpToPx(175), FrameLayout.LayoutParams.MATCH_PARENT, MyApplication.sharedInstance.isRTL() ? Gravity.END : Gravity.START));
    // The container is mirrored in RTL; the sub-headers mirror their logos again so the images
    // read normally.
    setScaleX(MyApplication.sharedInstance.isRTL() ? -1 : 1);

    normalHeader.buildView();
    kidsHeader.buildView();

    setupHeader();
  }

  public void setupHeader() {
    // The swap runs on the UI thread, so selectedHeader stays null until this task has run.
    runOnUiThread(() -> {
      if (selectedHeader != null) {
        selectedHeader.removeFromSuperview();
      }

      if (BackendProxy.getInstance().mProfilesManager.isKidsProfile()) {
        selectedHeader = kidsHeader;
      } else {
        selectedHeader = normalHeader;
      }
      addSubView(selectedHeader);
    });
  }


  public void showSelectedIndex() {
    // Requires setupHeader to have attached a header first.
    selectedHeader.showSelectedIndex();
    selectedHeader.updateTheme();
  }

  @Override
  public boolean handleKeyboardEvent(KeyEvent event) {
    // The super result is ignored; only the attached sub-header decides whether the key is
    // consumed.
    super.handleKeyboardEvent(event);
    return selectedHeader.handleKeyboardEvent(event);
  }

  public AppHeaderSub getSelectedHeader() {
    return selectedHeader;
  }

  public boolean isNormalHeaderSelected() {
    return selectedHeader == normalHeader;
  }

  public boolean isKidsHeaderSelected() {
    return selectedHeader == kidsHeader;
  }
}
