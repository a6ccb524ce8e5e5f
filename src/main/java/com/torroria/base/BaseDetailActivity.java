/*
 * Gives detail screens a back button and one shared response handler that parses the server reply
 * into Result<T> with the subclass's getType and passes it to setData. mHandler exists only after
 * initData has run, so subclasses must call super.initData() before sending requests with it.
 */
package com.torroria.base;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torroria.R;
import com.torroria.common.result.Result;
import com.torroria.widget.GsonUtils;
import com.torroria.widget.SimplexToast;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class BaseDetailActivity<T> extends BaseTitleActivity {


    /**
     * Holds the latest parsed reply; it may be null when a body does not parse into a Result.
     */
    protected Result<T> result;
    public TextHttpResponseHandler mHandler;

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
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The success path parses with getType, the same as the failure path.
                    Type type = BaseDetailActivity.this.getType();
                    result = new Gson().fromJson(responseString, type);
                    // A null parse, as with an empty body, counts as an error; a reply with no
                    // data shows the server's msg and skips both setData and onRequestSuccess.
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
                    // An exception from parsing or from setData is routed to onFailure, which
                    // parses again and then reports onRequestError.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The library calls onFinish after either outcome, so onRequestFinish runs after
                // success and after failure.
                onRequestFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // setData runs on the failure path too, so implementations must not assume the
                // reply was a success or that result is complete.
                result = (Result) GsonUtils.fromJson(responseString, BaseDetailActivity.this.getType());
                setData(result);
                onRequestError();
            }
        };
    }
    protected abstract Type getType();

    protected void onRequestSuccess(int code) {
    }

    protected void onRequestFinish() {
    }

    protected void onRequestError() {
        SimplexToast.show(getApplicationContext(), "读取数据失败！");
    }

    protected abstract void setData(Result<T> result);
}
