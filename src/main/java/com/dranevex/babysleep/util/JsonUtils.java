package com.dranevex.babysleep.util;

import android.text.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class JsonUtils {
    /**
     * The holder is initialized on the first getGson call, and JVM class initialization creates
     * the instance exactly once.
     */
    private static class GsonHolder {
        private static final com.b.a.e gson = new com.b.a.e();
    }

    public static final com.b.a.e getGson() {
        return GsonHolder.gson;
    }

    public static <T> T fromJsonElement(com.b.a.j json, Class<T> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        return getGson().a(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null or empty input returns null without reaching the parser.
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        return getGson().a(json, clazz);
    }

    public static <T> T fromJsonType(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        return getGson().a(json, type);
    }

    public static String toJson(Object object) {
        return getGson().a(object);
    }

    public static <T> ArrayList<T> fromJsonArray(com.b.a.g jsonArray, Class<T> clazz) {
        // Returns null, not an empty list, when either argument is null. Each element must be a
        // com.b.a.j.
        ArrayList<T> list = null;
        if (jsonArray != null && clazz != null) {
            list = new ArrayList<>();
            for (Object jsonElement : jsonArray) {
                list.add(getGson().a((com.b.a.j) jsonElement, clazz));
            }
        }
        return list;
    }
}
