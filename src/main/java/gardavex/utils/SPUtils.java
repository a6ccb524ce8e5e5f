/*
 * Stores and reads one preference at a time, opening the named file in private mode on every call
 * rather than keeping it. get and put test the value's class in the same order (Boolean, Integer,
 * Long, Float), then fall back to strings. So put stores a value under one type, and get reads it
 * back under that type only when the default has the same class.
 */
package gardavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in a named SharedPreferences file. The type of the default
 * value (get) or of the value (put) picks the typed accessor; anything else is stored as its
 * string.
 */
public class SPUtils {

    private static SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String fileName, String key) {
        return sp(context, fileName).contains(key);
    }

    /**
     * A Double default, like any class not listed, goes to getString, so 2.5 is looked up as
     * "2.5". A null default returns null when the key is absent.
     */
    public static Object get(Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = sp(context, fileName);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void put(Context context, String fileName, String key, Object object) {
        SharedPreferences.Editor editor = sp(context, fileName).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Passing null to putString removes the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a following get already sees the value.
        editor.apply();
    }
}
