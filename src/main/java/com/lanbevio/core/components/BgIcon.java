/*
 * Image view with a rounded, semi-transparent dark backdrop that showBackground turns on or off.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Color;

public class BgIcon extends UIImageView {

  public BgIcon(Context context) {
    super(context);
  }

  @Override
  protected UIComponent init(Context context) {
    super.init(context);

    // This is the same colour showBackground(true) sets, so a new icon starts with its backdrop
    // shown.
    setBackgroundColor(Color.parseColor("#B3000627"));
    setBackgroundPosition("center");

    setBorderRadius(dpToPx(20));
    return this;
  }

  public void showBackground(boolean show) {
    if (show) {
      setBackgroundColor(Color.parseColor("#B3000627"));
    } else {
      setBackgroundColor(Color.TRANSPARENT);
    }
  }

}
