// Stand-in for a class of the Alibaba Cloud HTTPDNS Android SDK (not the real library, which is
// not served): keeps the cached resolutions in SharedPreferences, one "ips|ttl|time" value a host.
package com.alibaba.sdk.android.httpdns.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class a implements f {
    private final SharedPreferences prefs;

    public a(Context context) {
        prefs = context.getSharedPreferences("httpdns_cache_db", Context.MODE_PRIVATE);
    }

    @Override
    public Collection<e> a() {
        List<e> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String[] parts = String.valueOf(entry.getValue()).split("\\|");
            if (parts.length == 3) {
                try {
                    list.add(new e(entry.getKey(), parts[0], Long.parseLong(parts[1]), Long.parseLong(parts[2])));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return list;
    }

    @Override
    public void a(e entry) {
        prefs.edit().putString(entry.host, entry.ips + "|" + entry.ttl + "|" + entry.time).apply();
    }

    @Override
    public void b(e entry) {
        prefs.edit().remove(entry.host).apply();
    }
}
