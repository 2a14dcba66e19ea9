/*
 * Sends analytics events through the Analytics library. recordEvent and recordPageEventWithParams
 * add a version code, version name and channel to the event parameters, while sendEvent passes
 * only the id. recordEvent also keeps the last ten ids it was given.
 */
package com.dranevex.babysleep.util;

import android.content.Context;

import com.dranevex.analytics.Analytics;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AnalyticsUtils {
    /**
     * Rolling list of recent recordEvent ids, oldest first, holding at most ten.
     */
    public static Queue<String> recentPages = new LinkedList<>();

    public static void recordEvent(Context context, String eventId) {
        // Offering before trimming means an eleventh id briefly makes the size 11, then the oldest
        // is polled off, leaving 10.
        recentPages.offer(eventId);
        if (recentPages.size() > 10) {
            recentPages.poll();
        }

        // The id is already in recentPages before this block, and any failure while building or
        // sending is printed rather than thrown to the caller.
        try {
            Map<String, String> params = new HashMap<>();
            addCommonParams(context, params);
            Analytics.onEvent(context, eventId, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordPageEvent(Context context, String eventId, String label, String page) {
        recordPageEventWithParams(context, eventId, label, page, null);
    }

    /**
     * Copies the caller's map, so adding "page" and the common keys never alters it, and a null
     * map starts from an empty one. Unlike recordEvent, exceptions from sending reach the caller.
     */
    public static void recordPageEventWithParams(Context context, String eventId, String label, String page,
                                                 Map<String, String> params) {
        Map<String, String> eventParams;
        if (params == null) {
            eventParams = new HashMap<>();
        } else {
            eventParams = new HashMap<>(params);
        }
        // A "page" key supplied in params is overwritten here, and the common keys added next
        // override caller values the same way.
        eventParams.put("page", page);

        addCommonParams(context, eventParams);
        Analytics.onEvent(context, eventId, label, eventParams);
    }

    private static void addCommonParams(Context context, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("version_code", String.valueOf(4));
        params.put("version_name", "1.2.2");
        params.put("channel", ChannelUtils.getChannel(context));
    }

    public static void sendEvent(Context context, String eventId) {
        try {
            Analytics.onEvent(context, eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
