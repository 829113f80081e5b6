/*
 * One shared Gson instance turns objects into JSON and back; the Type argument lets generic
 * envelopes such as CommonData of T parse.
 */
package com.tortatix.easdk_base.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
