/*
 * Keeps one SharedPreferences handle in a static field that init sets and every getter and putter
 * reads, so any call before init dereferences null; reads return the given default when the key is
 * absent.
 */
package com.selrivan.qmdgbusiness.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file; init must run before any read or write.
 */
public class PrefUtils {
    private static final String PREF_NAME = "qmdg_business";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // MODE_PRIVATE limits the file to this app's own user id.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously and blocks until the value is stored, so a read right after
        // sees it.
        preferences.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
