package com.torroria.common.param;

import com.loopj.android.http.RequestParams;

/**
 * Request parameters of the app's API calls.
 */
public class Params extends RequestParams {

    /**
     * Adds the request time (seconds) that the server checks a request against.
     */
    public void generateVerification() {
        put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    }
}
