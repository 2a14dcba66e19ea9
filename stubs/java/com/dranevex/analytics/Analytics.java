// Stand-in for the maker's analytics library: there is no collection server behind it, so it keeps
// the common params and writes each event, with those params, to the log (tag "Analytics").
package com.dranevex.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    private static final String TAG = "Analytics";

    private static Map<String, String> commonParams = new HashMap<>();
    private static String userAgent;
    private static boolean debug;

    public static synchronized void init(Context context, String appName, String channel) {
        commonParams = new HashMap<>();
        commonParams.put("app_name", appName);
        commonParams.put("channel", channel);
    }

    /**
     * Returns a copy; changes take effect through setCommonParams.
     */
    public static synchronized Map<String, String> getCommonParams() {
        return new HashMap<>(commonParams);
    }

    public static synchronized void setCommonParams(Map<String, String> params) {
        commonParams = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public static synchronized void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static synchronized void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, null, params);
    }

    public static synchronized void onEvent(Context context, String eventId, String label, Map<String, String> params) {
        Map<String, String> all = new HashMap<>(commonParams);
        if (params != null) {
            all.putAll(params);
        }
        String line = "event=" + eventId + (label == null ? "" : " label=" + label) + " params=" + all;
        if (debug) {
            Log.d(TAG, line + " ua=" + userAgent);
        } else {
            Log.i(TAG, line);
        }
    }
}
