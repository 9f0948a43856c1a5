/*
 * An empty UIComponent subclass that only passes the context to its base constructor.
 */
package com.mivanix.orbitnow.views.home;

import android.content.Context;

import com.lanbevio.core.components.UIComponent;

public class NativeContainer extends UIComponent {

    public NativeContainer(Context mContext) {
        super(mContext);
    }
}
