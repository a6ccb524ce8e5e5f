package com.gardavex.whiteboardsdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Small helpers of the whiteboard SDK for JSON values, random numbers and ids.
 */
public class Tools {
    private static final Random RANDOM = new Random();

    /** The value of key as a string; "" when the key is missing or null. */
    public static String optString(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key);
    }

    /** A JSONObject from a JSONObject, a JSON string or a Map; null for anything else. */
    public static JSONObject objectToJsonObject(Object object) {
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        }
        if (object instanceof Map) {
            return new JSONObject((Map<?, ?>) object);
        }
        if (object instanceof String && !((String) object).isEmpty()) {
            try {
                return new JSONObject((String) object);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /** true for Boolean true, the strings "true" and "1", and non-zero numbers. */
    public static boolean isTrue(Object object) {
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        if (object instanceof Number) {
            return ((Number) object).intValue() != 0;
        }
        if (object instanceof String) {
            return "true".equalsIgnoreCase((String) object) || "1".equals(object);
        }
        return false;
    }

    /** A random number from min to max, both included. */
    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
