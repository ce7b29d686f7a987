/*
 * Wraps one private preferences file, named config, with get, put and remove by key. Each call
 * opens it through the given Context, so any Context of the app sees the same values.
 */
package com.ralralor.zygj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences: token, login JSON, cached user and the like.
 */
public class PreUtils {
    private static final String NAME = "config";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue, which may be null, when the key is absent.
     */
    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    /**
     * apply() updates the in-memory values at once and writes the file in the background, so a
     * following getString already sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
