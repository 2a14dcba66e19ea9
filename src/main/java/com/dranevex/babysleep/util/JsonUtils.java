/*
 * Wraps one shared Gson instance, created on first use through a holder class, for converting
 * between JSON and objects. The parse helpers return null for null or empty input without calling
 * Gson. Malformed JSON still reaches Gson, and its exceptions propagate to the caller.
 */
package com.dranevex.babysleep.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class JsonUtils {
    /**
     * The JVM initialises this nested class once, the first time getGson touches it, so concurrent
     * first calls still share one Gson.
     */
    private static class GsonHolder {
        private static final Gson gson = new Gson();
    }

    public static final Gson getGson() {
        return GsonHolder.gson;
    }

    public static <T> T fromJsonElement(JsonElement json, Class<T> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        return getGson().fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        return getGson().fromJson(json, clazz);
    }

    /**
     * Takes a Type so that generic targets, such as a list of a model class, can be parsed, which
     * a Class argument cannot express.
     */
    public static <T> T fromJsonType(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        return getGson().fromJson(json, type);
    }

    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    public static <T> ArrayList<T> fromJsonArray(JsonArray jsonArray, Class<T> clazz) {
        // Returns null, not an empty list, when either argument is null. Each element must be a
        // JsonElement.
        ArrayList<T> list = null;
        if (jsonArray != null && clazz != null) {
            list = new ArrayList<>();
            for (JsonElement jsonElement : jsonArray) {
                list.add(getGson().fromJson(jsonElement, clazz));
            }
        }
        return list;
    }
}
