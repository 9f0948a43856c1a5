/*
 * UIComponent subclass whose init, setText, focusIn and focusOut only delegate to the superclass;
 * it also declares an OnClickListener callback that receives the clicked component.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.view.KeyEvent;

public class    UICoreButton extends UIComponent{
	
	
	public interface OnClickListener {
		public void onClick(UIComponent v);
	}
	
	public UICoreButton(Context context) {
		super(context);
	}
	
	protected UIComponent init(Context context) {
		return super.init(context);
	}
	public void setText(String val) {
		super.setText(val);
		
	}
	public void focusIn(KeyEvent event) {
		super.focusIn(event);
		
	}
	@Override
	public void focusOut(KeyEvent event) {
		super.focusOut(event);

	}
}
