/*
 * Sets up WebViews for the app's web pages and loads urls with a device-info cookie attached.
 * configure enables javascript, caching, DOM and database storage under a private web_cache
 * directory, installs AppDownloadListener and, from JELLY_BEAN_MR1 on, the JsBridge under the name
 * app. loadUrlWithCookies expects a configured view; it clears session cookies, sets the cookie
 * for the url, syncs, then loads.
 */
package com.dranevex.babysleep.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dranevex.babysleep.retrofit2.ApiClient;
import com.dranevex.babysleep.util.AppUtils;

public class WebViewHelper {

    public static void configure(WebView webView) {
        if (webView == null) {
            return;
        }

        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // Lets pages in this view set and send cookies for other domains.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setDownloadListener(new AppDownloadListener(webView.getContext()));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The app cache and the database store share one private directory, which getDir creates
        // if it is missing.
        String path = webView.getContext().getDir("web_cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(path);
        settings.setDatabasePath(path);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setSaveFormData(true);

        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Below JELLY_BEAN_MR1 page script could reach any public method of the bridge by
        // reflection, since only later releases limit it to @JavascriptInterface methods.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            webView.addJavascriptInterface(new JsBridge(webView.getContext()), "app");
        }
    }

    public static void loadUrlWithCookies(WebView webView, String url) {
        if (webView == null || webView.getContext() == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // createInstance runs before the getInstance call below, which throws on older releases
        // without it.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared before device_info is set for the url, and sync writes them
        // out before loadUrl sends the request.
        cookieManager.removeSessionCookie();
        // The cookie value is the common request params from ApiClient rendered with toString.
        String cookie = "device_info=" + ApiClient.ParamsBuilder.buildCommonParams(true).toString();
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();

        webView.loadUrl(url);
    }
}
