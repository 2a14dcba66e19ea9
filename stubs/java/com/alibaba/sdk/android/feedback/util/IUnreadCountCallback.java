// Stand-in for the Alibaba feedback SDK's unread-count callback: the answer of FeedbackAPI.getFeedbackUnreadCount.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int unreadCount);

    void onError(int code, String message);
}
