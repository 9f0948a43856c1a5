/*
 * Concrete player that adds nothing, so every call uses AbstractPlayer's defaults.
 */
package com.mivanix.player;

import android.content.Context;

public class OpenPlayer extends AbstractPlayer {

    public OpenPlayer(Context context) {
        super(context);
    }
}
