/*
 * Lazily builds one process-wide HTTP proxy cache server, capped at 1 GB, and returns that same
 * instance to every caller.
 */
package com.dranevex.babysleep.cache;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class ProxyCacheManager {
    private static HttpProxyCacheServer proxyCache;

    /**
     * The first call creates the server. Later calls ignore their context and return the stored
     * one.
     */
    public static HttpProxyCacheServer getProxyCache(Context context) {
        if (proxyCache == null) {
            proxyCache = createProxyCache(context);
        }
        return proxyCache;
    }

    private static HttpProxyCacheServer createProxyCache(Context context) {
        // 1 GB cache limit
        return new HttpProxyCacheServer.Builder(context.getApplicationContext())
                .maxCacheSize(1024L * 1024 * 1024)
                .build();
    }
}
