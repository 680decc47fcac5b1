/*
 * Static typed access to preferences. Every call names its file by string and opens it through
 * file, so a key's reads and writes must give the same file name. Puts save with apply, in the
 * background, and a get made right after already sees the new value.
 */
package com.elbevio.yikhgreduj;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept under a key in a named SharedPreferences file.
 */
public class Prefs {
    private static SharedPreferences file(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * A key stored with a different type makes the typed getter throw ClassCastException, so each
     * key keeps one type.
     */
    public static int get(Context context, String file, String key, int defaultValue) {
        return file(context, file).getInt(key, defaultValue);
    }

    public static boolean get(Context context, String file, String key, boolean defaultValue) {
        return file(context, file).getBoolean(key, defaultValue);
    }

    public static String get(Context context, String file, String key, String defaultValue) {
        return file(context, file).getString(key, defaultValue);
    }

    public static void put(Context context, String file, String key, int value) {
        file(context, file).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String file, String key, boolean value) {
        file(context, file).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String file, String key, String value) {
        file(context, file).edit().putString(key, value).apply();
    }

    public static void put(Context context, String file, String key, long value) {
        file(context, file).edit().putLong(key, value).apply();
    }
}
