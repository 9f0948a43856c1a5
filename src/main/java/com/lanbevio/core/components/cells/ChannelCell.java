/*
 * A home channel cell with its own recycling key; on focus it rearranges its components and, when
 * the home view is on top, shows that view's details for its data.
 */
package com.lanbevio.core.components.cells;

import android.content.Context;
import android.view.KeyEvent;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.views.home.HomeView;
import com.lanbevio.core.components.UIComponent;

public class ChannelCell extends HomeChannelCell {

	public ChannelCell(Context ctx) {
		super(ctx);
	}

	protected UIComponent init(Context context) {
		super.init(context);
		recycleId 			= "ChannelCell";

		return this;
	}


	/**
	 * Does not call super.focusIn, whereas focusOut calls super before rearranging.
	 */
	public void focusIn(KeyEvent event) {
		focused = true;
		arrangeComponents();
		if(MyApplication.sharedInstance.isHomeViewActive()) {
			((HomeView) MyApplication.sharedInstance.getTopView()).showContentDetails(YES, data);
		}
	}

	@Override
	public void focusOut(KeyEvent event) {
		super.focusOut(event);

		arrangeComponents();
	}

}
