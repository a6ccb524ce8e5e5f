/*
 * Resolves a host to an IP through an HTTP DNS lookup and caches the answer in shared preferences
 * with an expiry. getIpByHostAsync returns a fresh cached IP at once; otherwise it starts a
 * background OkHttp request and returns null, so callers must ask again later to pick up what the
 * callback wrote. Only one lookup runs at a time for the whole class, guarded by isget. The
 * preferences file name matches HttpdnsWSCacheUtil's, so both classes share one store keyed by
 * host.
 */
package com.gardavex.whiteboardsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpdnsKSCacheUtil {

    /**
     * Set by getIpByHostAsync; share() and every cache method rely on it being set first.
     */
    private static Context mContext;
    public final static String Cache = "httpdns_cache";
    /**
     * When true, a cached IP is ignored and a new lookup is made; every finished lookup sets it
     * back to false.
     */
    public static boolean isNetChange = false;
    public volatile static boolean isget = false;
    public volatile static boolean isgetdemo = false;

    public static String getIpByHostAsync(String urlHost, Context context) {
        mContext = context;
        String cacheIp = getCacheIp(urlHost);
        // Returns null on a miss, on an expired entry or while a network change is pending, even
        // if a lookup is already in flight.
        if (cacheIp != null && !isNetChange) {
            return cacheIp;
        }
        getHostIp(urlHost);
        return null;
    }

    private static void getHostIp(final String urlHost) {
        // A host asked for while a lookup is running is not queued; it gets null and must ask
        // again.
        if (!isget) {
            isget = true;
            Request request = new Request.Builder().url(getUrl(urlHost)).get().build();
            Call call = OkhttpUtils.getClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    isNetChange = false;
                    isget = false;
                    GardaVexRoomManage.getInstance().logMessage("load_dns","getHostIp: onFailureurlHost:" + urlHost);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.code() == 200) {
                        String content = response.body().string();
                        if (content != null) {
                            // With several ";"-separated parts, the first part is the IP and the
                            // text after the comma in the last part is the TTL: "ipA;ipB,600"
                            // gives IP "ipA" and TTL 600. A single part must be "ip,ttl".
                            String[] ips = content.split(";");
                            if (ips.length > 1) {
                                String ip = ips[0];
                                String ttl = "0";
                                String endIp = ips[ips.length - 1];
                                String[] endips = endIp.split(",");
                                if (endips.length == 2) {
                                    ttl = endips[1];

                                }
                                // A TTL that is missing, not a number or not positive is not
                                // cached, though the answer is still logged.
                                int con_ttl = parseTtl(ttl);
                                if (con_ttl > 0 && ip != null) {
                                    // Only three quarters of the TTL is kept, so a TTL of 600
                                    // seconds caches the IP for 450 seconds.
                                    setCacheIp(urlHost, ip, (int) (con_ttl * 0.75));

                                }
                            } else {
                                String[] endips = content.split(",");
                                if (endips.length == 2) {
                                    String ttl = endips[1];
                                    String ip = endips[0];
                                    int con_ttl = parseTtl(ttl);
                                    if (con_ttl > 0 && ip != null) {
                                        setCacheIp(urlHost, ip, (int) (con_ttl * 0.75));

                                    }
                                }
                            }

                        }
                        GardaVexRoomManage.getInstance().logMessage("load_dns","getHostIp: onSuccess__urlHost:" + urlHost + "___ip" + content);

                    } else if (response != null) {
                        response.close();
                    }
                    // Cleared after every response, non-200 ones included, so the next call may
                    // start a new lookup.
                    isNetChange = false;
                    isget = false;
                }
            });
        }
    }

    /**
     * Returns 0 for text that is not an integer, and the callers treat 0 as do not cache.
     */
    private static int parseTtl(String ttl) {
        try {
            return Integer.parseInt(ttl.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getUrl(String urlHost) {

        return "http://120.92.215.64/d?dn=" + urlHost + "&ttl=1";
    }


    public static void setCacheIp(String key, String ip, int ttl) {
        SharedPreferences.Editor editor = share().edit();
        long currentdata = System.currentTimeMillis();
        // Seconds become an absolute expiry in milliseconds: 450 seconds stored at time T gives T
        // plus 450000.
        long cachedata = Long.parseLong(String.valueOf(ttl * 1000)) + currentdata;
        // Stored as IP, dash, expiry; getCacheIp splits on the dash, so an entry whose IP holds a
        // dash reads back as a miss.
        String value = ip + "-" + cachedata;
        editor.putString(key, value);
        editor.commit();
    }

    public static String getCacheIp(String key) {
        String dnsIp = share().getString(key, null);

        if (dnsIp != null) {
            String[] values = dnsIp.split("-");
            if (values != null && values.length == 2) {
                String mCacheip = values[0];
                String mCacheTime = values[1];
                // An entry is served up to its expiry millisecond and treated as absent after it;
                // expired entries stay stored.
                if (System.currentTimeMillis() > Long.parseLong(mCacheTime)) {
                    return null;
                } else {
                    return mCacheip;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing until a context has been set.
     */
    public static void ClearCacheips(ArrayList<String> domin) {
        if (mContext != null) {
            for (String key : domin) {
                if (share().getString(key, null) != null) {
                    share().edit().remove(key).commit();
                }
            }
        }
    }

    public static SharedPreferences share() {
        SharedPreferences sharedPreferences = null;
        if (mContext != null) {
            sharedPreferences = mContext.getSharedPreferences(Cache, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }


}
