/*
 * Uses the same cache-and-refresh scheme as the other HTTP DNS helper, but the lookup answer is
 * JSON. getIpByHostAsync serves a fresh cached IP or starts one background lookup and returns
 * null. The callback stores the first IP from the answer with three quarters of its TTL. The
 * preferences file name matches HttpdnsKSCacheUtil's, so a host looked up through both helpers
 * overwrites a single entry.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpdnsWSCacheUtil {

    /**
     * Set by getIpByHostAsync; the cache methods read preferences through it.
     */
    private static Context mContext;
    public final static String Cache = "httpdns_cache";
    /**
     * Makes the next call skip the cache; reset when a lookup finishes.
     */
    public static boolean isNetChange = false;
    /**
     * Separate from the other helper's flag, so one lookup of each kind can run at once.
     */
    public volatile static boolean isget = false;

    public static String getIpByHostAsync(String urlHost, Context context) {
        mContext = context;
        String httpdns = getCacheIp(urlHost);
        if (httpdns != null && !isNetChange) {//存在缓存，且网络未改变

            return httpdns;

        }
        getHostIp(urlHost);
        return null;
    }

    private static void getHostIp(final String urlHost) {
        // While a lookup is pending, calls for any host start nothing and return null.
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
                        try {
                            String content = response.body().string();
                            JSONObject json = new JSONObject(content);
                            JSONObject data = json.optJSONObject("data");
                            // The answer is read as {"data":{host:{"ttl":n,"ips":[...]}}}; if any
                            // level is missing, the cache is left unchanged.
                            JSONObject roadofcloud = data != null ? data.optJSONObject(urlHost) : null;
                            if (roadofcloud != null) {
                                // A missing ttl reads as 0, so the IP is logged but not cached.
                                int ttl = roadofcloud.optInt("ttl");
                                JSONArray ips = roadofcloud.optJSONArray("ips");
                                if (ips != null && ips.length() > 0) {
                                    String ip = ips.getString(0);
                                    if (ttl > 0 && ip != null) {
                                        // A TTL of 120 seconds is cached for 90.
                                        setCacheIp(urlHost, ip, (int) (ttl * 0.75));
                                    }
                                    GardaVexRoomManage.getInstance().logMessage("load_dns","getHostIp: onSuccess__urlHost:" + urlHost + "___ip" + ip);
                                }
                            }

                        } catch (JSONException e) {
                            // Malformed JSON is only printed; the flags below are still reset.
                            e.printStackTrace();
                        }
                    } else if (response != null) {
                        response.close();
                    }
                    // Reset after success, a non-200 answer or a parse failure; onFailure resets
                    // them too.
                    isNetChange = false;
                    isget = false;
                }
            });
        }
    }

    public static String getUrl(String urlHost) {
        return "http://edge.wshttpdns.com/v1/httpdns/clouddns?ws_domain=" + urlHost + "&ws_ret_type=json";
    }


    public static void setCacheIp(String key, String ip, int ttl) {
        SharedPreferences.Editor editor = share().edit();
        long currentdata = System.currentTimeMillis();
        // Expiry is now plus the TTL in milliseconds: 90 seconds gives now plus 90000.
        long cachedata = Long.parseLong(String.valueOf(ttl * 1000)) + currentdata;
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
                // Once past the stored millisecond the entry counts as absent, but it is not
                // removed.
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
     * Works only once getIpByHostAsync has stored a context.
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
