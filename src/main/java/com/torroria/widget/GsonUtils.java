/*
 * Keeps one shared Gson and parses a JSON string into a given Type, generic ones included.
 */
package com.torroria.widget;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to objects through Gson.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
