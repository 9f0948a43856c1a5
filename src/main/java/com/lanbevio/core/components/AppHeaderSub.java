/*
 * Base for the header variants: empty hooks plus a flag marking a finished buildView.
 */
package com.lanbevio.core.components;

import android.content.Context;

public class AppHeaderSub extends UIComponent {

  boolean initialized = false;
  public AppHeaderSub(Context context) {
    super(context);
  }

  public void showSelectedIndex() {
  }

  public void updateTheme() {
  }
}
