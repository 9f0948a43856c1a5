/*
 * Wraps Android's Log with a switch. v, i and e write only when ENABLE_LOGS is on and the build is
 * not production, while d always writes. Because isProductionPackage is fixed when the class
 * loads, enableLogger(true) cannot turn v, i or e on in a production build.
 */
package com.mivanix.orbitnow.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class Logger {
    /**
     * Starts on for builds that are not production. enableLogger can change it at run time.
     */
    public static boolean ENABLE_LOGS = !BuildTypeManager.isProduction();
    private enum LoggingType {
        v,
        d,
        i,
        w,
        e
    }
    private static final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static final boolean isProductionPackage = BuildTypeManager.isProduction();

    public static void v(String tag, String msg) {
        if (!ENABLE_LOGS) return;

        if (!isProductionPackage) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!ENABLE_LOGS) return;

        if (!isProductionPackage) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!ENABLE_LOGS) return;

        if (!isProductionPackage) {
            Log.e(tag, msg);
        }
    }

    public static void enableLogger(boolean enable) {
        Logger.ENABLE_LOGS = enable;
    }

    /**
     * Produces a line such as 2000-01-01 12:00:00.000 d Main: started, with the date and time, the
     * level name, the tag and the message.
     */
    private static String generateLogText(LoggingType loggingType, String tag, String msg) {
        return formatDate.format(new Date()) + " " + loggingType + " " + tag + ": " + msg;
    }

    private static final String LATEST_LOG_KEY = "LatestLogFileName";
    private static final String PREVIOUS_LOG_KEY = "PreviousLogFileName";
    private static final int MAX_BUFFER_SIZE = 40;
}
