/*
 * Static log helpers that write under one shared tag, with debug output switchable.
 */
package com.lordavia.ad.api;

import android.util.Log;

public class Logger {
    private static final String TAG = "app_log_tag";
    /**
     * Mutable at runtime; it silences only logDebug, never warnings or errors.
     */
    public static boolean DEBUG = true;

    public static void logDebug(String msg) {
        logDebug(TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
