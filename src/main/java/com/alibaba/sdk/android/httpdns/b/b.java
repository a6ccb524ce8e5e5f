package com.alibaba.sdk.android.httpdns.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class b {

    private static f a_12;
    private static com.alibaba.sdk.android.httpdns.c.a a_4;
    private static boolean a_5 = false;

    /**
     * Returns an empty list while the flag set by a(boolean) is off.
     */
    public static List<e> a() {
        List<e> list = new ArrayList<e>();
        if (!a_5) {
            return list;
        }
        list.addAll(a_12.a());
        return list;
    }

    /**
     * Must run before a(e), b(e), b(Context) and g(), which dereference the fields set here.
     */
    public static void a(Context context) {
        a(context, null);
    }

    public static void a(Context context, com.alibaba.sdk.android.httpdns.c.a config) {
        a_12 = new a(context);
        if (config != null) {
            a_4 = config;
        } else {
            // Falls back to the default config when none is given.
            a_4 = com.alibaba.sdk.android.httpdns.c.a.a();
        }
    }

    public static void a(e entry) {
        if (entry == null) {
            return;
        }
        a_12.a(entry);
    }

    public static void a(boolean enabled) {
        a_5 = enabled;
    }

    public static boolean a_4() {
        return a_5;
    }

    public static void b(Context context) {
        if (context != null) {
            a_4.c_4(context);
        }
    }

    public static void b(e entry) {
        if (entry == null) {
            return;
        }
        a_12.b(entry);
    }

    public static String g() {
        return a_4.g();
    }

}
