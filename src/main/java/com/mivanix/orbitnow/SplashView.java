/*
 * Full-screen black frame showing a progress spinner centered in an 80 by 80 pixel box.
 */
package com.mivanix.orbitnow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SplashView extends android.widget.FrameLayout {

    public SplashView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);

        loader = new ProgressBar(context);
        // LayoutParams sizes are raw pixels, so the spinner's on-screen size varies with screen
        // density.
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(80, 80);
        lp2.gravity = Gravity.CENTER;

        loader.setLayoutParams(lp2);

        addView(loader);


    }

    ProgressBar loader;
    TextView loadingLabelEn;


}
