/*
 * Static helpers that start other activities from an Activity: another app's launcher, the Wi-Fi
 * or general settings screens, and a JSON list of launchable apps. Every start goes through the
 * private startActivity, which logs a warning instead of throwing when nothing handles the intent.
 */
package com.mivanix.orbitnow.middleware;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AppManager {

    private static final String TAG = "AppManager";

    public static void launchApp(String packageName, Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // The leanback (TV) launch intent is tried first; the regular launcher intent is the
        // fallback for apps that have no TV launcher.
        Intent intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            Log.w(TAG, "no launcher for " + packageName);
            return;
        }
        startActivity(activity, intent);
    }

    public static void goToWifiSettings(Activity activity) {
        startActivity(activity, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void goToSettings(Activity activity) {
        startActivity(activity, new Intent(Settings.ACTION_SETTINGS));
    }

    /** The launchable apps as a JSON list of {packageName, name}. */
    public static String getInstalledJSONApps(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // This matches launcher activities rather than packages, so an app with two launcher
        // activities appears twice in the list.
        List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
        JSONArray list = new JSONArray();
        for (ResolveInfo info : apps) {
            JSONObject app = new JSONObject();
            try {
                app.put("packageName", info.activityInfo.packageName);
                app.put("name", String.valueOf(info.loadLabel(pm)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is appended even if a put failed, so an entry can lack a field.
            list.put(app);
        }
        // The result looks like [{"packageName":"…","name":"…"}, …]; with no matches it is "[]".
        return list.toString();
    }

    private static void startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
        }
    }
}
