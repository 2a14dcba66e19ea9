/*
 * Gives a pull-to-refresh layout the app's look: fading scrollbars, nested scrolling and a
 * three-colour spinner.
 */
package com.dranevex.babysleep.util;

import android.support.v4.widget.SwipeRefreshLayout;

import com.dranevex.babysleep.R;

public final class SwipeRefreshUtils {

    public static void styleSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setScrollbarFadingEnabled(true);
        // enable nested scrolling
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        // The spinner cycles through these colours in this order.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimaryDark,
                R.color.colorPrimary,
                R.color.colorAccent);
    }
}
