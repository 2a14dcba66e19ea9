/*
 * Writes debug messages at error level under the babysleep tag, but only while debugEnabled is
 * true.
 */
package com.dranevex.babysleep.util;

import android.util.Log;

public final class LogUtils {
    private static boolean debugEnabled = false;

    public static void logDebug(String str) {
        if (debugEnabled) {
            Log.e("babysleep", str);
        }
    }
}
