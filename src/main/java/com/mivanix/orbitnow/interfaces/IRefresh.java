/*
 * A one-method callback interface; each implementer decides what update() does.
 */
package com.mivanix.orbitnow.interfaces;

public interface IRefresh {
    void update();
}
