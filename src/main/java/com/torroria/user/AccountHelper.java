package com.torroria.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.torroria.AppContext;
import com.torroria.user.bean.User;

/**
 * Keeps the signed-in user (and its token) in the app's preferences, so it outlives a restart.
 */
public class AccountHelper {
    private static final String PREFS = "account";
    private static final String KEY_USER = "user";

    private AccountHelper() {
    }

    /**
     * The cached user; an empty User (no token) before anyone logged in.
     */
    public static User getUser() {
        String json = prefs().getString(KEY_USER, null);
        return json == null ? new User() : new Gson().fromJson(json, User.class);
    }

    public static void updateUserCache(User user) {
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    private static SharedPreferences prefs() {
        return AppContext.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
