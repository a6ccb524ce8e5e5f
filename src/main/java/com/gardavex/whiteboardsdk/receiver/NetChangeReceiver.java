/*
 * Listens for connectivity-change broadcasts and marks both Httpdns cache utilities as changed. It
 * does this when either the mobile or the Wi-Fi network reports connected. The flags are shared
 * static fields, and this receiver only ever sets them to true.
 */
package com.gardavex.whiteboardsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardavex.whiteboardsdk.utils.HttpdnsKSCacheUtil;
import com.gardavex.whiteboardsdk.utils.HttpdnsWSCacheUtil;

/**
 * 此广播接收者类监听网络切换
 */
public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the connectivity action is handled. Mobile and Wi-Fi are checked separately, so
        // both connected simply sets the same flags twice.
        if (intent.getAction() != null && intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (gprs != null && gprs.isConnected()) {
                HttpdnsWSCacheUtil.isNetChange = true;//网络切换标志位
                HttpdnsKSCacheUtil.isNetChange = true;
            }

            if (wifi.isConnected()) {
                HttpdnsWSCacheUtil.isNetChange = true;//网络切换标志位
                HttpdnsKSCacheUtil.isNetChange = true;
            }
        }
    }
}
