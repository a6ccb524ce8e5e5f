// Stand-in for a class of the Alibaba Cloud HTTPDNS Android SDK (not the real library, which is
// not served): the SDK's settings, an account id kept in SharedPreferences.
package com.alibaba.sdk.android.httpdns.c;

import android.content.Context;

public class a {
    private String account = "";

    /** The default settings (no account). */
    public static a a() {
        return new a();
    }

    /** Loads the account saved in the context's settings, if any. */
    public void load(Context context) {
        account = context.getSharedPreferences("httpdns_config", Context.MODE_PRIVATE).getString("account", account);
    }

    /** The account id. */
    public String g() {
        return account;
    }
}
