/*
 * Keeps one lazily created RefreshManager for getInstance. The first call creates it, and every
 * later call returns that same instance.
 */
package com.mivanix.orbitnow.backend.managers;

import com.mivanix.orbitnow.interfaces.IRefresh;
import com.lanbevio.core.components.UIComponent;

public class RefreshManager {


    private static RefreshManager sharedInstance;

    public void addToQueue(IRefresh r) {

    }

    public void add(UIComponent c) {

    }

    public static RefreshManager getInstance() {
        if(sharedInstance == null) {
            sharedInstance = new RefreshManager();
        }
        return sharedInstance;
    }

}
