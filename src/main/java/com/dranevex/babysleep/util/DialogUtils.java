/*
 * Shows a login prompt and broadcasts page-status intents within the process. Showing the prompt
 * first broadcasts that an alert is on and the app is active, tagged with PageTracker's current
 * page. Confirming reads the stored config JSON and opens its login URL in the in-app web view.
 */
package com.dranevex.babysleep.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.base.BSApplication;
import com.dranevex.babysleep.model.AppConfigInfo;
import com.dranevex.babysleep.track.PageTracker;

public class DialogUtils {
    public static void showLoginDialog(final Context context) {
        // The status goes out before the dialog is shown, whatever the user then picks.
        sendAppStatus(true, true);
        new AlertDialog.Builder(context)
                .setMessage(R.string.enjoy_after_login)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Config is re-read on each tap. An empty stored value makes fromJson
                        // return null, and a missing login_url just leaves the dismissed dialog
                        // with nothing opened.
                        String config = PreferenceUtils.getString("config", "");
                        AppConfigInfo appConfig = JsonUtils.fromJson(config, AppConfigInfo.class);
                        if (appConfig == null || TextUtils.isEmpty(appConfig.login_url)) {
                            return;
                        }

                        AppUtils.openWebUrl(context, appConfig.login_url);
                    }
                })
                .show();
    }

    public static void sendPageStatus(String pageName, boolean alertOn, boolean appActive, boolean closeBonusAlert) {
        // Receivers listen for the js_app_status action. The page name and the three flags travel
        // unchanged as extras.
        Intent intent = new Intent("js_app_status");
        intent.putExtra("page_name", pageName);
        intent.putExtra("alert_on", alertOn);
        intent.putExtra("app_active", appActive);
        intent.putExtra("close_bonus_alert", closeBonusAlert);
        LocalBroadcastManager.getInstance(BSApplication.getInstance())
                .sendBroadcast(intent);
    }

    public static void sendAppStatus(boolean alertOn, boolean appActive) {
        sendAppStatusWithBonus(alertOn, appActive, false);
    }

    public static void sendAppStatusWithBonus(boolean alertOn, boolean appActive, boolean closeBonusAlert) {
        // The page name is read from PageTracker.currentPage at send time, not when the caller was
        // set up.
        sendPageStatus(PageTracker.currentPage, alertOn, appActive, closeBonusAlert);
    }
}
