package com.mivanix.orbitnow.helpers;

import android.os.Handler;
import android.os.Looper;

/** One pending callback on the main thread, like a page's setTimeout / clearTimeout. */
public class TimeOutHelper {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable;

    public void setTimeOut(Runnable runnable, long delayMs) {
        clearTimeOut();
        mRunnable = runnable;
        mHandler.postDelayed(runnable, delayMs);
    }

    public void clearTimeOut() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }
}
