/*
 * Sends requests from a titled screen and turns each reply into a SendResult for the subclass.
 * initData builds the shared handler mHandler, so requests that use it can only start after
 * initData. A successful body reaches setData and onRequestSuccess only when it parses and carries
 * data; otherwise a toast shows either the generic error or the server's message. Network failures
 * and parse exceptions both end in onFailure, and onFinish then calls the onRequestFinish hook.
 */
package com.torroria.base;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torroria.R;
import com.torroria.common.result.SendResult;
import com.torroria.widget.GsonUtils;
import com.torroria.widget.SimplexToast;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class BaseSendActivity<T> extends BaseTitleActivity {

    /**
     * Public so other code can hand it to requests; null until initData runs.
     */
    public TextHttpResponseHandler mHandler;
    protected SendResult<T> result;

    @Override
    protected boolean initBundle(Bundle bundle) {
        return super.initBundle(bundle);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.selector_nav_back_light;
    }

    @Override
    protected View.OnClickListener getLeftIconClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    @Override
    protected void initData() {
        super.initData();
        mHandler = new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                try {
                    // 作用：将json字符串转换为一个javabean对象
                    Type type = new TypeToken<SendResult<Map>>(){}.getType();
                    result = new Gson().fromJson(responseString,type);
                    // A null result, as Gson returns for an empty body, shows the generic error; a
                    // result with null data shows the server's msg and skips setData.
                    if (result == null) {
                        onRequestError();
                    } else if (result.getData() == null) {
                        SimplexToast.show(getApplicationContext(), result.getMsg());
                    } else {
                        setData(result);
                        onRequestSuccess(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions reuse the failure path, so the user gets the error toast rather
                    // than a crash.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onRequestFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // On failure the body is parsed with getType() and setData still runs, with
                // whatever GsonUtils produces, before the error toast.
                result = GsonUtils.fromJson(responseString, getType());
                setData(result);
                onRequestError();
            }
        };
    }

    protected abstract Type getType();

    protected abstract void setData(SendResult<T> result);

    /**
     * 请求开始成功
     */
    protected void onRequestSuccess(int code) {

    }

    /**
     * 无论成功或失败都会调用
     */
    protected void onRequestFinish() {

    }

    /**
     * Default error toast, shown after failures and after a reply that parses to null.
     */
    protected void onRequestError() {
        SimplexToast.show(getApplicationContext(), "读取数据失败！");
    }
}
