package com.quabetra.http;

import org.json.JSONObject;

/**
 * Result of an HttpHelp post: success gets the HTTP status and the JSON reply, failure the status,
 * the error and the JSON reply if the server sent one.
 */
public interface ResponseCallBack {

    void success(int statusCode, JSONObject response);

    void failure(int statusCode, Throwable error, JSONObject response);
}
