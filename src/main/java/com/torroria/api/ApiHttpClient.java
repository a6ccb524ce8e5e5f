/*
 * Wraps one shared AsyncHttpClient that every API call goes through, turning relative paths into
 * absolute URLs under HOST. init must run first: it stores the context and builds CLIENT from the
 * scheme registry, and every request method dereferences CLIENT. The request methods differ in
 * HTTP verb, whether they attach the user's token, which Content-Type they declare and whether
 * params generate verification first. Headers are added to the shared client rather than to a
 * single request, so a header set by one method also goes out with later requests made through any
 * method.
 */
package com.torroria.api;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torroria.AppContext;
import com.torroria.common.param.Params;
import com.torroria.user.AccountHelper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;

public class ApiHttpClient {
    public static final String HOST = "https://www.app-host.example/";
    /**
     * Format pattern with one %s slot, filled by getAbsoluteApiUrl with the relative path.
     */
    private static String API_URL = HOST + "%s";

    private ApiHttpClient() {

    }

    /**
     * Created by init and null until then, so any request made before init throws
     * NullPointerException.
     */
    private static AsyncHttpClient CLIENT;

    /**
     * Used only by the entity overload of post.
     */
    private static AppContext CONTEXT;

    /**
     * Maps http to port 80 with plain sockets and https to port 443 with the default SSL factory;
     * any exception while building it yields null instead of a registry.
     */
    public static SchemeRegistry getSchemeRegistry() {
        try {
            // Default socket factory: verifies certificates and host names
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");


            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            return registry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 初始化client
     *
     * @param appContext
     */
    public static void init(AppContext appContext) {
        CONTEXT = appContext;
        // Replaces any previous client, so headers added to the old client before a second init
        // are gone.
        CLIENT = new AsyncHttpClient(getSchemeRegistry());
    }

    /**
     * get
     *
     * @param partUrl
     * @param handler
     */
    public static void get(String partUrl, AsyncHttpResponseHandler handler) {
        CLIENT.get(getAbsoluteApiUrl(partUrl), handler);
        Log.d("GET", partUrl);
    }

    public static void getInt(String partUrl, AsyncHttpResponseHandler handler) {
        CLIENT.get(getAbsoluteApiUrl(partUrl), handler);
        Log.d("GET", partUrl);
    }

    /**
     * Needs a logged-in user: the token is read from AccountHelper.getUser() at call time and sent
     * as a Bearer value.
     */
    public static void getIntToken(String partUrl, AsyncHttpResponseHandler handler) {
        CLIENT.addHeader("Content-Type", "application/json");
        CLIENT.addHeader("Authorization", "Bearer " + AccountHelper.getUser().getToken());
        CLIENT.get(getAbsoluteApiUrl(partUrl), handler);
        Log.d("GET", partUrl);
    }

    public static void delete(String partUrl, AsyncHttpResponseHandler handler) {
        CLIENT.addHeader("Authorization", "Bearer " + AccountHelper.getUser().getToken());
        CLIENT.delete(getAbsoluteApiUrl(partUrl), handler);
        Log.d("GET", partUrl);
    }

    /**
     * get
     *
     * @param partUrl
     * @param params
     * @param handler
     */
    public static void get(String partUrl, Params params, AsyncHttpResponseHandler handler) {
        // Verification is generated into params before sending; the form POST, token POST and PUT
        // overloads skip this step.
        params.generateVerification();
        CLIENT.get(getAbsoluteApiUrl(partUrl), params, handler);
        Log.d("GET ", partUrl + "#" + params);
    }

    public static void getToken(String partUrl, Params params, AsyncHttpResponseHandler handler) {
        params.generateVerification();
        CLIENT.addHeader("Authorization", "Bearer " + AccountHelper.getUser().getToken());
        CLIENT.get(getAbsoluteApiUrl(partUrl), params, handler);
        Log.d("GET ", partUrl + "#" + params);
    }

    public static void getTokenParams(String partUrl, AsyncHttpResponseHandler handler) {
        CLIENT.addHeader("Content-Type", "application/json");
        CLIENT.addHeader("Authorization", "Bearer " + AccountHelper.getUser().getToken());
        CLIENT.get(getAbsoluteApiUrl(partUrl), handler);
    }

    public static void post(String partUrl, AsyncHttpResponseHandler handler) {
        CLIENT.post(getAbsoluteApiUrl(partUrl), handler);
        Log.d("POST ", partUrl);
    }
    public static void post(String partUrl, Params params, AsyncHttpResponseHandler handler) {
        CLIENT.addHeader("Content-Type", "application/x-www-form-urlencoded");
        CLIENT.post(getAbsoluteApiUrl(partUrl), params, handler);
        Log.d("POST ", partUrl);
    }

    public static void postTokenJosn(String partUrl, Params params, AsyncHttpResponseHandler handler) {
        CLIENT.addHeader("Content-Type", "application/json");
        // Unlike the GET, PUT and DELETE methods, the token here goes under lowercase
        // "authorization" with no Bearer prefix, and the same holds in postToken.
        CLIENT.addHeader("authorization", AccountHelper.getUser().getToken());
        CLIENT.post(getAbsoluteApiUrl(partUrl), params, handler);
        Log.d("POST ", partUrl);
    }
    public static void postToken(String partUrl, Params params, AsyncHttpResponseHandler handler) {
        CLIENT.addHeader("Content-Type", "application/x-www-form-urlencoded");
        CLIENT.addHeader("authorization", AccountHelper.getUser().getToken());
        CLIENT.post(getAbsoluteApiUrl(partUrl), params, handler);
        Log.d("POST ", partUrl);
    }

    public static void put(String partUrl, Params params, AsyncHttpResponseHandler handler) {
        CLIENT.addHeader("Authorization", "Bearer " + AccountHelper.getUser().getToken());
        CLIENT.put(getAbsoluteApiUrl(partUrl), params, handler);
        Log.d("put ", partUrl + "#" + params);
    }

    public static void putOpen(String partUrl, AsyncHttpResponseHandler handler) {
        CLIENT.addHeader("Authorization", "Bearer " + AccountHelper.getUser().getToken());
        CLIENT.put(getAbsoluteApiUrl(partUrl), handler);
    }

    public static void putOpenParams(String partUrl, Params params, AsyncHttpResponseHandler handler) {
        CLIENT.addHeader("Authorization", "Bearer " + AccountHelper.getUser().getToken());
        CLIENT.put(getAbsoluteApiUrl(partUrl), params, handler);
    }


    public static void postJson(String partUrl, Params params, AsyncHttpResponseHandler handler) {
        params.generateVerification();
        // Verification is generated first, then params are flagged to use the JSON streamer before
        // the POST is sent.
        params.setUseJsonStreamer(true);
        CLIENT.post(getAbsoluteApiUrl(partUrl), params, handler);
        Log.d("POST ", partUrl + "#" + params);
    }

    public static void post(String partUrl, HttpEntity entity, AsyncHttpResponseHandler handler) {
        // Sends the caller's entity as is with an application/json content type and passes
        // CONTEXT, which init must already have set.
        CLIENT.post(CONTEXT, getAbsoluteApiUrl(partUrl), entity, "application/json", handler);
    }

    /**
     * 获取网络请求绝对接口地址
     *
     * @param relativeUrl
     * @return
     */
    private static String getAbsoluteApiUrl(String relativeUrl) {
        if (relativeUrl.startsWith("http:") || relativeUrl.startsWith("https:"))
            return relativeUrl;
        return String.format(API_URL, relativeUrl);
    }

    /**
     * Uses the URL exactly as given and skips getAbsoluteApiUrl, so a relative path here is not
     * prefixed with HOST.
     */
    public static void getDirect(String url, AsyncHttpResponseHandler handler) {
        CLIENT.get(url, handler);
        Log.d("GET ", url);
    }

}
