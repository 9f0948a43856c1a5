/*
 * Keeps all values in one private SharedPreferences file and reaches it through static accessors.
 * Booleans and ints are stored as their String forms and parsed back on read. The handle is set by
 * initialize, or lazily from the application instance on first use. Until one of these succeeds,
 * reads return null, false, 0 or an empty map, and writes are dropped.
 */
package com.mivanix.orbitnow.middleware;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivanix.orbitnow.MyApplication;

import java.util.Collections;
import java.util.Map;

/**
 * The app's key/value store. Every value is kept as a String (listAll and the PVR map read them so).
 */
public class LocalStorage {

    private static final String PREFS_NAME = "LocalStorage";
    private static SharedPreferences sPrefs;

    public static void initialize(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        // Lazy fallback for callers that run before initialize, provided the application instance
        // already exists.
        if (sPrefs == null && MyApplication.sharedInstance != null) {
            initialize(MyApplication.sharedInstance);
        }
        return sPrefs;
    }

    public static String getString(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public static void setString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes to disk in the background; a read made straight after already sees the
            // new value in memory.
            prefs.edit().putString(key, value).apply();
        }
    }

    public static Boolean getBoolean(String key) {
        // Only "true", in any case, gives true; a missing key or any other text gives false.
        return Boolean.valueOf(getString(key));
    }

    public static void setBoolean(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public static int getInt(String key) {
        try {
            // A missing key makes parseInt(null) throw, and so does text such as "abc"; both give
            // 0, which cannot be told apart from a stored 0.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static Map<String, ?> getKeys() {
        SharedPreferences prefs = prefs();
        return prefs == null ? Collections.emptyMap() : prefs.getAll();
    }

    public static void removeKey(String key) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }
}
