/*
 * Every method logs under one tag and stays silent while enabled is false. error(Throwable),
 * log(Throwable) and logError(Throwable) all write the same error entry with its stack trace.
 */
package com.utils;

import android.util.Log;

/**
 * Writes to android.util.Log while enabled.
 */
public class Logger {

    private static final String TAG = "Weather";

    /**
     * This is public and mutable, so any code can switch every log call off.
     */
    public static boolean enabled = true;

    public static void log(String message) {
        // A null message is logged as the word null instead of being passed on.
        if (enabled) Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable e) {
        // The throwable's string is the message, and its stack trace follows.
        if (enabled) Log.e(TAG, String.valueOf(e), e);
    }

    public static void debug(String message) {
        if (enabled) Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        if (enabled) Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        if (enabled) Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        if (enabled) Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable e) {
        log(e);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logError(Throwable e) {
        log(e);
    }
}
