/*
 * Scales a bitmap by the ratio of screen width to a reference width, keeping its aspect ratio.
 */
package com.dranevex.babysleep.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap scaleBitmapRelative(Context context, Bitmap originalBitmap, int addedWidth) {
        return scaleBitmapToScreenWidth(context, originalBitmap, originalBitmap.getWidth() + addedWidth);
    }

    public static Bitmap scaleBitmapToScreenWidth(Context context, Bitmap originalBitmap, int desiredWidth) {
        if (context == null) {
            return null;
        }

        Resources resources = context.getResources();
        // Example: a 1080-pixel-wide screen and desiredWidth 720 give a ratio of 1.5, so a 400x300
        // bitmap becomes 600x450. Fractional sizes truncate toward zero.
        float ratio = (resources.getDisplayMetrics().widthPixels * 1.0f) / desiredWidth;

        float scaleWidth = ratio * originalBitmap.getWidth();
        float scaleHeight = ratio * originalBitmap.getHeight();
        return Bitmap.createScaledBitmap(originalBitmap, (int) scaleWidth, (int) scaleHeight, true);
    }
}
