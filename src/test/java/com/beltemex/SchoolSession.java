package com.beltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a caller of the school screens does before starting them: signs a user in on the school
 * server (its /index/Login/loginV1) and fills com.beltemex.Config with the reply. Also waits for
 * the school requests in flight and their callbacks.
 */
public final class SchoolSession {

    /** The school server's host (the server stub answers for it). */
    public static final String HOST = "school.edu-cloud.example";

    private SchoolSession() {
    }

    /** Signs in and stores host, key, token, user id, organ, user type, name, avatar and mobile. */
    public static void login(Context context, String mobile, String password, int usertype) {
        JSONObject reply = loginReply(context, mobile, password, usertype);
        assertEquals(reply.toString(), 0, reply.optInt("code"));
        JSONObject data = reply.optJSONObject("data");
        Config.setYsKey(context, data.optString("key"));
        Config.setToken(context, data.optString("token"));
        Config.setUid(context, data.optInt("uid"));
        Config.setOrganid(context, data.optString("organid"));
        Config.setUsertype(context, data.optInt("usertype"));
        Config.setUsername(context, data.optString("username"));
        Config.setImageurl(context, data.optString("imageurl"));
        Config.setMobile(context, data.optString("mobile"));
    }

    /** The server's reply to a sign-in (sets only the host). */
    public static JSONObject loginReply(Context context, String mobile, String password, int usertype) {
        Config.setHost(context, HOST);
        pool();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("usertype", String.valueOf(usertype));
        final JSONObject[] reply = new JSONObject[1];
        HttpHelp.getInstance().post(Config.loginUrl(context), params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                reply[0] = response;
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
                reply[0] = new JSONObject();
                try {
                    reply[0].put("code", -1).put("info", "HTTP " + statusCode + ": " + error);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        drain();
        assertNotNull("no reply from " + Config.loginUrl(context), reply[0]);
        return reply[0];
    }

    /**
     * HttpHelp's pool (same sizes and policy as HttpHelp's own), counting the requests it has
     * been given and not yet finished, so that drain knows when every request is done.
     */
    private static final class CountingPool extends ThreadPoolExecutor {
        final AtomicInteger pending = new AtomicInteger();

        CountingPool() {
            super(2, 20, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(64),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }

        @Override
        public void execute(Runnable command) {
            pending.incrementAndGet();
            super.execute(command);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            pending.decrementAndGet();
        }
    }

    private static CountingPool pool() {
        if (!(HttpHelp.getInstance().getClient().getThreadPool() instanceof CountingPool)) {
            HttpHelp.getInstance().getClient().setThreadPool(new CountingPool());
        }
        return (CountingPool) HttpHelp.getInstance().getClient().getThreadPool();
    }

    /**
     * Runs the main looper until every request given to HttpHelp's client has finished and its
     * callback has run (callbacks may send further requests). The JSON handler parses a reply on a
     * thread of its own after the request's pool task ends, so the looper must also have stayed
     * idle for a short while.
     */
    public static void drain() {
        CountingPool pool = pool();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        long quietSince = -1;
        while (System.currentTimeMillis() < end) {
            boolean busy = !main.isIdle() || pool.pending.get() > 0;
            main.idle();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = -1;
            } else if (quietSince < 0) {
                quietSince = now;
            } else if (now - quietSince >= 300) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
