/*
 * Holds app-wide helpers. They open http(s) URLs in the in-app web view from a context or a
 * fragment, enter immersive full screen, check the SDK level and network state, and broadcast tab
 * changes within the process. Methods without a context argument use the application instance from
 * BSApplication.
 */
package com.dranevex.babysleep.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.dranevex.babysleep.activity.WebViewActivity;
import com.dranevex.babysleep.base.BSApplication;

public final class AppUtils {
    public static int getDisplayDensity() {
        DisplayMetrics displayMetrics = BSApplication.getInstance().getResources().getDisplayMetrics();
        // Rounds density up, so a density of 1.5 gives 2 and 2.0 stays 2.
        return (int) Math.ceil(displayMetrics.density);
    }

    public static void openWebUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Only absolute http or https URLs open the web view. Anything else, such as a bare host
        // name, returns silently.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void openWebUrlInFragment(Fragment fragment, String url) {
        if (fragment == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }

        // The fragment's activity serves as the intent context, so the fragment must be attached.
        // The result comes back to the fragment under request code 4096.
        Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
        intent.putExtra("url", url);

        fragment.startActivityForResult(intent, 4096);
    }

    public static void hideSystemUi(View decorView) {
        // These flags hide the status and navigation bars and lay content out beneath them.
        // Layout-stable keeps the content size from changing when the bars reappear after a user
        // swipe.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(flags);
    }

    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static void sendTabChangeBroadcast(int tabIndex) {
        // Sent through LocalBroadcastManager, so only receivers registered for this action in this
        // process get the tab index.
        Intent intent = new Intent("action_change_tab");
        intent.putExtra("tab_index", tabIndex);
        LocalBroadcastManager.getInstance(BSApplication.getInstance())
                .sendBroadcast(intent);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BSApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
