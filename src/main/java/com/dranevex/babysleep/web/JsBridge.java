/*
 * Exposes methods to page javascript under the name app, as registered by WebViewHelper.configure,
 * and turns each call into an Intent broadcast. Calls arrive on a WebView background thread, so
 * each method only reads or writes a preference and sends broadcasts.
 */
package com.dranevex.babysleep.web;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.dranevex.babysleep.util.PreferenceUtils;

public class JsBridge {

    private Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void loginStatus(boolean active) {
        // Broadcasts only when the stored login flag changes, so repeated reports of the same
        // state cause no reload; FinanceFragment's receiver handles the reload.
        if (active != PreferenceUtils.getBoolean("login", false)) {
            PreferenceUtils.putBoolean("login", active);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("login_status_changed"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("reload"));
        }
    }

    @JavascriptInterface
    public void popBonus(String imgUrl, String callBack, String tracingInfo) {
        Intent intent = new Intent("js_pop_bonus")
                .putExtra("js_img_url", imgUrl)
                .putExtra("js_call_back", callBack)
                .putExtra("js_tracking_info", tracingInfo);
        // These two go out as global broadcasts through the context rather than
        // LocalBroadcastManager, so their receivers must be registered with a Context.
        context.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void toWeb(String imgUrl, String url, String tracingInfo) {
        Intent intent = new Intent("js_to_web")
                .putExtra("js_img_url", imgUrl)
                .putExtra("js_url", url)
                .putExtra("js_tracking_info", tracingInfo);
        context.sendBroadcast(intent);
    }
}
