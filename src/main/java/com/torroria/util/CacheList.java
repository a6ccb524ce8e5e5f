package com.torroria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

/**
 * A list kept as JSON in the shared preferences file of the given name: the host writes the month's
 * class days under a tag, the home calendar reads them back.
 */
public class CacheList {
    private final SharedPreferences preferences;

    public CacheList(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /** Stores the list under tag as JSON. */
    public <T> void setDataList(String tag, List<T> dataList) {
        preferences.edit().putString(tag, new Gson().toJson(dataList)).apply();
    }

    /** The JSON stored under tag, or an empty JSON array. */
    public String getDataList(String tag) {
        return preferences.getString(tag, "[]");
    }
}
