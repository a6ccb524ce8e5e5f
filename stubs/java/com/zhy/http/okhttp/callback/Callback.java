// Stand-in for okhttputils' Callback (com.zhy.http.okhttp), not the real library.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on the worker thread: turns a successful response into the value handed to onResponse. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Runs on the main thread. response is null when no response arrived. */
    public abstract void onError(Call call, Response response, Exception e, int id);

    /** Runs on the main thread. */
    public abstract void onResponse(T response, int id);
}
