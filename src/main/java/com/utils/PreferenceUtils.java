/*
 * Wraps the default SharedPreferences with overloads chosen by the value's type. Writes use apply,
 * so they go to disk in the background while later reads in the process see them at once. Reading
 * a key with a type other than the one it was written with throws a ClassCastException rather than
 * returning the default.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed reads and writes of the app's default shared preferences.
 */
public class PreferenceUtils {

    public enum Mode { MODE_DEFAULT }

    public static void setMode(Context context, Mode mode) {
        // MODE_DEFAULT, the only mode, is the default shared preferences that every call uses.
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getValue(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }
}
