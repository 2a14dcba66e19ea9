/*
 * Reads and writes typed values in one private SharedPreferences file. The file is opened lazily
 * from the application instance and kept in a static field for later calls.
 */
package com.dranevex.babysleep.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranevex.babysleep.base.BSApplication;

public class PreferenceUtils {
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs() {
        // The first caller opens the file, so BSApplication's instance must already be set by
        // then.
        if (prefs == null) {
            prefs = BSApplication.getInstance()
                    .getSharedPreferences("baby_sleep_shared_pref", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value, but a crash right after may lose it.
        getPrefs()
                .edit()
                .putInt(key, value)
                .apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs()
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPrefs()
                .edit()
                .putString(key, value)
                .apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }
}
