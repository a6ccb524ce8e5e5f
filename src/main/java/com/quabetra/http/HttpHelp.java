/*
 * Wraps one shared asynchronous HTTP client in a lazily created singleton and turns the library's
 * callbacks into the app's own callback interfaces. Form posts and JSON posts both go through
 * private sendPost methods, whose JSON handler passes the status and parsed body to
 * ResponseCallBack. Byte downloads and file downloads pass their results and progress to their own
 * callbacks. Each post and downLoad first writes the circular-redirect parameter on the shared
 * client, and that value stays in force for later requests until another call changes it. A null
 * callback is accepted everywhere and just drops the result.
 */
package com.quabetra.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpHelp {
    /**
     * Built once for the singleton and used by every request, so a parameter changed by one method
     * is seen by all later calls.
     */
    private AsyncHttpClient client = new AsyncHttpClient(){};

    private HttpHelp() {
        // Keeps 2 threads alive and adds threads up to 20 only once the 64-slot queue is full;
        // extra threads end after 60 idle seconds. When 20 threads are busy and 64 tasks wait, the
        // oldest waiting task is discarded without running so the new one can be queued.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(2, 20, 60, TimeUnit.SECONDS, //60s
                new LinkedBlockingQueue<Runnable>(64), new ThreadPoolExecutor.DiscardOldestPolicy());
        client.setThreadPool(threadPool);
    }

    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the client and its pool are
         * built lazily and only once, under the JVM's class-initialisation lock.
         */
        private static HttpHelp INSTANCE = new HttpHelp();
    }

    public static HttpHelp getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Copies every entry into a new RequestParams. Each key must be a String or the cast throws
     * ClassCastException, and a null map throws NullPointerException.
     */
    public RequestParams getRequestParamsFromMap(HashMap<String, Object> map) {
        RequestParams params = new RequestParams();
        Set<String> key = map.keySet();
        for (Iterator it = key.iterator(); it.hasNext(); ) {
            Object s = it.next();
            Object value = map.get(s);
            params.put((String) s, value);
        }
        return params;
    }

    public void post(String url, ResponseCallBack callBack) {
        // Sends with an empty parameter set, so the request carries no form fields.
        post(url, new RequestParams(), callBack);
    }

    public void post(String url, RequestParams params, ResponseCallBack callBack) {
        // false makes the underlying client reject a redirect back to a location it has already
        // visited. The value is set on the shared client, not on this request alone.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", false);
        sendPost(url, params, callBack);
    }

    public void post(Context context, String url, JSONObject params, ResponseCallBack callBack) {
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", false);
        sendPost(context, url, params, callBack);
    }


    public void postRedirects(String url, RequestParams params, ResponseCallBack callBack) {
        // Same path as post, but circular redirects are allowed, and that setting remains for
        // later requests that do not reset it.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        sendPost(url, params, callBack);
    }

    public void downLoad(String url, String[] allowedContentTypes, final DownLoadCallBack downLoadCallBack) {
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        // Responses whose content type is not in allowedContentTypes are reported through
        // onFailure by the binary handler.
        client.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (downLoadCallBack != null) {
                    downLoadCallBack.onSuccess(statusCode, binaryData);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (downLoadCallBack != null) {
                    downLoadCallBack.onFailure(i, bytes, throwable);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if (downLoadCallBack != null) {
                    downLoadCallBack.onProgress(bytesWritten, totalSize);
                }
            }
        });
    }

    public void downLoadFile(String url, final File mSaveFile, final DownLoadFileCallBack downLoadFileCallBack) {
        // Unlike the other public calls, this one leaves the circular-redirect parameter as the
        // previous call set it. The body is written into mSaveFile, which reaches the callback as
        // file.
        client.get(url, new FileAsyncHttpResponseHandler(mSaveFile) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                if (downLoadFileCallBack != null) {
                    downLoadFileCallBack.onFailure(i, file, throwable);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                if (downLoadFileCallBack != null) {
                    downLoadFileCallBack.onSuccess(i, file);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if (downLoadFileCallBack != null) {
                    downLoadFileCallBack.onProgress(bytesWritten, totalSize);
                }
            }
        });
    }

    /**
     * 发送post请求
     */
    private void sendPost(String url, RequestParams params,
                          final ResponseCallBack callBack) {
        // Only the JSONObject overloads are overridden, so both success and failure give the
        // caller the status code and the parsed object.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject json) {
                if (callBack != null) {
                    callBack.success(statusCode, json);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e,
                                  JSONObject json) {
                if (callBack != null) {
                    callBack.failure(statusCode, e, json);
                }
            }
        });
    }

    private void sendPost(Context context, String url, JSONObject jsonObject, final ResponseCallBack callBack) {
        try {
            // A null jsonObject throws NullPointerException. The body is encoded as UTF-8.
            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
        /*如果参数的类型是以json的方式传递，请加上下面这句*/
            se.setContentType(new BasicHeader("Content-Type", "application/json"));
            // Passing the context lets the library group this request with others started from the
            // same context.
            client.post(context, url, se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject json) {
                    if (callBack != null) {
                        callBack.success(statusCode, json);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e,
                                      JSONObject json) {
                    if (callBack != null) {
                        callBack.failure(statusCode, e, json);
                    }
                }
            });
        } catch (UnsupportedCharsetException e) {
            // If the charset is rejected, the error is only printed and the callback is never
            // called, so the caller gets no failure notice.
            e.printStackTrace();
        }
    }

}
