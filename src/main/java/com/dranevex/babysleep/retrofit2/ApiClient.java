/*
 * Supplies one shared Retrofit instance and a helper for request parameters. RetrofitHolder is a
 * nested holder class, so the client is built on the first getRetrofit call and reused after that.
 * Its base URL comes from the babysleep.api.url system property, with a fixed default.
 * ParamsBuilder collects typed query values, and getParams adds a device_info entry holding the
 * common device fields serialised as one JSON string. The interceptor puts a Connection: close
 * header on every request.
 */
package com.dranevex.babysleep.retrofit2;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.Build;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.JsonObject;
import com.dranevex.babysleep.base.BSApplication;
import com.dranevex.babysleep.util.AppUtils;
import com.dranevex.babysleep.util.ChannelUtils;
import com.dranevex.babysleep.util.GuidUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    public static Retrofit getRetrofit() {
        return RetrofitHolder.retrofit;
    }

    public static class ParamsBuilder {
        private Map<String, Object> params;
        public ParamsBuilder() {
            params = new HashMap<>();
        }

        public static JsonObject getCommonParams() {
            return buildCommonParams(false);
        }

        /**
         * Describes the device and install: app version, maker and model, OS release, display
         * density, channel and a stored device GUID. With sendBabysleepChannel true the channel
         * gets a babysleep- prefix, so a channel of store is sent as babysleep-store.
         */
        public static JsonObject buildCommonParams(boolean sendBabysleepChannel) {
            JsonObject json = new JsonObject();
            json.addProperty("app_version", "1.2.2");
            json.addProperty("device", Build.MANUFACTURER + "_" + Build.MODEL);
            json.addProperty("os", "Android");
            json.addProperty("pixel_scale", AppUtils.getDisplayDensity());
            json.addProperty("system_version", Build.VERSION.RELEASE);
            json.addProperty("channel", (sendBabysleepChannel ? "babysleep-" : "") + ChannelUtils.getChannel(BSApplication.getInstance()));
            json.addProperty("device_guid", GuidUtils.readGuid(BSApplication.getInstance()));
            return json;
        }

        public ParamsBuilder putParam(String key, int value) {
            params.put(key, value);
            return this;
        }

        public ParamsBuilder putLongParam(String key, long value) {
            params.put(key, value);
            return this;
        }

        public Map<String, Object> getParams() {
            // Each call rebuilds the common fields and overwrites device_info, then returns the
            // builder's own map, so later puts also show up in it.
            params.put("device_info", getCommonParams().toString());
            return params;
        }
    }

    private static class RetrofitHolder {
        private static final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("babysleep.api.url", "https://app-server.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().retryOnConnectionFailure(false)
                        .addInterceptor(new CloseConnectionInterceptor())
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build())
                .build();
    }

    /**
     * 给每个请求加上 "Connection: close" 头
     */
    private static class CloseConnectionInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The header goes on a rebuilt request, so the caller's request object is left
            // unchanged; the server is asked not to keep the connection for reuse.
            Request request = chain.request().newBuilder().header("Connection", "close").build();
            return chain.proceed(request);
        }
    }
}
