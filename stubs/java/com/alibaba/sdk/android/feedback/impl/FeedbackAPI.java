// Stand-in for the Alibaba feedback SDK's FeedbackAPI: there is no feedback service behind it, so
// the feedback screen never opens and the unread count always reports an error.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import java.util.concurrent.Callable;

public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";
    public static final int ERROR_NO_SERVICE = -1;

    private static boolean logEnabled;

    /**
     * Here init only logs the key when logging is on; the real SDK's init sets up its feedback
     * service with the key and secret.
     */
    public static void init(Application app, String appKey, String appSecret) {
        if (logEnabled) {
            Log.d(TAG, "init " + appKey);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setTranslucent(boolean value) {
        // No feedback screen to style.
    }

    /**
     * With no service to open, the fail callable runs; its exceptions are logged, not thrown.
     */
    public static void openFeedbackActivity(Callable<?> onSuccess, Callable<?> onFail) {
        if (onFail == null) {
            return;
        }
        try {
            onFail.call();
        } catch (Exception e) {
            Log.w(TAG, "feedback fail callback threw", e);
        }
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_NO_SERVICE, "no feedback service");
        }
    }
}
