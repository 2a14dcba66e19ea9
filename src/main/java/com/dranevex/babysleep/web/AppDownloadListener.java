/*
 * Turns a WebView download request into a system DownloadManager job saved in the public Downloads
 * directory, with a notification that stays after completion. WebViewHelper.configure installs one
 * on every WebView it sets up. An empty url or a null context only shows a toast.
 */
package com.dranevex.babysleep.web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.util.ToastUtils;

public class AppDownloadListener implements DownloadListener {

    private Context context;

    public AppDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        if (!TextUtils.isEmpty(url) && context != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            String title;
            try {
                title = url.substring(url.lastIndexOf('/') + 1).replace(".apk", "");
            } catch (Exception e) {
                title = context.getString(R.string.app_name);
            }
            request.setTitle(title);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file name is guessed separately from the url, Content-Disposition and mime type,
            // so it can differ from the title.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, mimetype));

            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);

            ToastUtils.showToastText(context, "开始下载...");
        } else {
            ToastUtils.showToastText(context, "非法下载地址");
        }
    }
}
