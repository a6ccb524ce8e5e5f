/*
 * Names the server endpoints the app calls and hands each request to ApiHttpClient, which resolves
 * the relative path against its host. Each method fixes one path and picks how it is sent:
 * postToken for endpoints that need the logged-in user's token, plain post for login, password
 * recovery, upload, feedback saving, task detail and room calls, and the entity overload for
 * saving work. Each call returns once the request is queued, and the reply reaches the given
 * handler later.
 */
package com.torroria.api;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torroria.common.param.Params;

import cz.msebera.android.httpclient.entity.StringEntity;

public class YuanbaoApi {

    /**
     * postToken would call AccountHelper.getUser() for a token, so the login, SMS and
     * password-recovery calls go through plain post as form requests with no token header added
     * here.
     */
    public static void getUserLogin(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/login";
        ApiHttpClient.post(URL, params, mHandler);
    }

    public static void sendRegisterMsg(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/find/sms";
        ApiHttpClient.post(URL, params, mHandler);
    }

    public static void updateforgetPwd(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/find/password";
        ApiHttpClient.post(URL, params, mHandler);
    }



    /**
     * This and every other postToken call reads the token from AccountHelper, so a user must be
     * logged in before calling it.
     */
    public static void courseMonth(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/month/courses";
        ApiHttpClient.postToken(URL, params, mHandler);
    }


    public static void exit(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/exit";
        ApiHttpClient.postToken(URL, params, mHandler);
    }


    public static void updateMessage(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/update/student";
        ApiHttpClient.postToken(URL, params, mHandler);
    }


    public static void questionList(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/feedback/lists";
        ApiHttpClient.postToken(URL, params, mHandler);
    }


    public static void questionType(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/feedback/types";
        ApiHttpClient.postToken(URL, params, mHandler);
    }

    public static void updatePwd(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/update/password";
        ApiHttpClient.postToken(URL, params, mHandler);
    }

    public static void courseDetail(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/day/courses";
        ApiHttpClient.postToken(URL, params, mHandler);
    }


    public static void myCourseList(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/course/lists";
        ApiHttpClient.postToken(URL, params, mHandler);
    }

    public static void myCourseDetail(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/course/calls";
        ApiHttpClient.postToken(URL, params, mHandler);
    }

    /**
     * Goes through plain post with a form Content-Type and adds no token header of its own.
     */
    public static void uploadAtavar(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/upload/picture";
        ApiHttpClient.post(URL, params, mHandler);
    }
    public static void saveQuestion(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/feedback/save";
        ApiHttpClient.post(URL, params, mHandler);
    }

    public static void myTaskList(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/work/lists";
        ApiHttpClient.postToken(URL, params, mHandler);
    }


    /**
     * Posts a caller-built entity declared as application/json instead of Params, and its path is
     * the only one here not under "index/".
     */
    public static void saveTask(StringEntity entity, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "work/student/save";
        ApiHttpClient.post(URL, entity, mHandler);
    }

    public static void taskDetail(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/work/student/detail";
        ApiHttpClient.post(URL, params, mHandler);
    }
    /**
     * Like task detail, the room calls use plain post without adding a token header.
     */
    public static void enterRoom(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/room/enter";
        ApiHttpClient.post(URL, params, mHandler);
    }
    public static void lookRoom(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/room/record";
        ApiHttpClient.post(URL, params, mHandler);
    }

    public static void info(Params params, TextHttpResponseHandler mHandler) throws Exception {
        final String URL = "index/student/info";
        ApiHttpClient.postToken(URL, params, mHandler);
    }
}
