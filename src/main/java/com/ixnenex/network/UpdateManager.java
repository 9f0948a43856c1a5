package com.ixnenex.network;

import android.app.Activity;

public class UpdateManager {

    private final Activity mActivity;

    public UpdateManager(Activity activity) {
        mActivity = activity;
    }

    public void downloadDataNow() {
    }

    public void installAPKNow() {
    }
}
