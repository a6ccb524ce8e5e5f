/*
 * Runs requests from a titled screen and turns each reply into a DataResult for the subclass,
 * using the type that getType() gives. initData builds the shared handler mHandler, so requests
 * that use it can only start after initData. A parsed reply with data goes to setData and then
 * onRequestSuccess; a null parse shows the generic error, and null data shows the server's
 * message. Exceptions and network failures both go through onFailure, which parses the body again
 * and still calls setData, and onFinish calls the onRequestFinish hook.
 */
package com.torroria.base;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torroria.R;
import com.torroria.common.result.DataResult;
import com.torroria.widget.GsonUtils;
import com.torroria.widget.SimplexToast;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

public abstract class BaseStringDataActivity<T> extends BaseTitleActivity {
    /**
     * Public so other code can hand it to requests; null until initData runs.
     */
    public TextHttpResponseHandler mHandler;
    protected DataResult<T> result;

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
                    // Success bodies are parsed with the subclass's getType(), as DataResult<T>.
                    Type type = getType();
                    result = new Gson().fromJson(responseString,type);
                    // A null result, as Gson returns for an empty body, shows the generic error; a
                    // result with null data shows only the server's msg, and setData is skipped.
                    if (result==null) {
                        onRequestError();
                    } else if (result.getData()==null) {
                        SimplexToast.show(getApplicationContext(),result.getMsg());
                    } else {
                        setData(result);
                        onRequestSuccess(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions from parsing or from setData itself fall into the failure path,
                    // so setData can run a second time there.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onRequestFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The failure body is parsed with the same getType() and passed to setData before
                // the error toast, so setData also sees results from failed requests.
                result = GsonUtils.fromJson(responseString, getType());
                setData(result);
                onRequestError();
            }
        };
    }

    protected abstract Type getType();

    protected abstract void setData(DataResult<T> result);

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
     * Default error toast; subclasses can override it to change the message or the reaction.
     */
    protected void onRequestError() {
        SimplexToast.show(getApplicationContext(), "读取数据失败！");
    }
}
