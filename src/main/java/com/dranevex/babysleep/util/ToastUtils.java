/*
 * Shows short toasts from either a string resource id or literal text, using the caller's context.
 */
package com.dranevex.babysleep.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    public static final void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static final void showToastText(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
