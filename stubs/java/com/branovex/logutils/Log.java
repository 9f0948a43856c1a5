// Stand-in for the third-party player SDK (its runtime can't be had here): the SDK's logger,
// writing to the Android log.
package com.branovex.logutils;

public final class Log {

    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
