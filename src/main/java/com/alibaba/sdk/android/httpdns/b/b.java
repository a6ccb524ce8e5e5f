/*
 * Static holder that keeps one store and one settings object, both set by the context initializer,
 * which must run before any other call that reads them. Entries are added and removed through the
 * store, and reading the list also depends on the enabled flag.
 */
package com.alibaba.sdk.android.httpdns.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class b {

    private static f store;
    private static com.alibaba.sdk.android.httpdns.c.a settings;
    /**
     * Starts false and gates only the list read; adding and removing still reach the store while
     * it is off.
     */
    private static boolean enabled = false;

    /**
     * Returns a fresh list on each call, so callers may change it; while disabled it is empty and
     * the store is not touched.
     */
    public static List<e> a() {
        List<e> list = new ArrayList<e>();
        if (!enabled) {
            return list;
        }
        list.addAll(store.a());
        return list;
    }

    public static void a(Context context) {
        a(context, null);
    }

    /**
     * A null config falls back to the value of c.a.a().
     */
    public static void a(Context context, com.alibaba.sdk.android.httpdns.c.a config) {
        store = new a(context);
        if (config != null) {
            settings = config;
        } else {
            settings = com.alibaba.sdk.android.httpdns.c.a.a();
        }
    }

    /**
     * Null entries are ignored instead of being passed on.
     */
    public static void a(e entry) {
        if (entry == null) {
            return;
        }
        store.a(entry);
    }

    public static void a(boolean enabled) {
        b.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * A null context is skipped, so settings load nothing.
     */
    public static void b(Context context) {
        if (context != null) {
            settings.load(context);
        }
    }

    public static void b(e entry) {
        if (entry == null) {
            return;
        }
        store.b(entry);
    }

    public static String g() {
        return settings.g();
    }

}
