package com.dranevex.babysleep.cache;

import android.content.Context;

import com.a.a.f;

public class ProxyCacheManager {
    private static f proxyCache;

    public static f getProxyCache(Context context) {
        // Built once on the first call and reused; the context of later calls is ignored.
        if (proxyCache == null) {
            proxyCache = createProxyCache(context);
        }
        return proxyCache;
    }

    private static f createProxyCache(Context context) {
        // 1 GB cache limit
        return new f.a_2(context.getApplicationContext())
                .a(1024L * 1024 * 1024)
                .a();
    }
}
