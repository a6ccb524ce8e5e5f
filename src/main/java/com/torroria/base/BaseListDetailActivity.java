/*
 * Follows the same flow as BaseDetailActivity but parses replies into ListResult<T>: initData
 * creates the handler, which parses with getType, passes non-empty data to setData and reports
 * onRequestSuccess(1), and otherwise shows an error or the server's message.
 */
package com.torroria.base;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torroria.R;
import com.torroria.common.result.ListResult;
import com.torroria.widget.SimplexToast;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class BaseListDetailActivity<T> extends BaseTitleActivity {


    /**
     * Latest parsed reply; after a failure it holds a ListResult parsed with Map items rather than
     * T, and if that parse throws it keeps the previous reply.
     */
    protected ListResult<T> result;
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
        // Created here, so requests must not use mHandler before super.initData() has run.
        mHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Parses with the type supplied by the subclass.
                    Type type = getType();
                    result = new Gson().fromJson(responseString, type);
                    // Example: a reply whose data is null only shows its msg as a toast; setData
                    // and onRequestSuccess are not called.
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
                    // Exceptions from parsing or from setData fall through to onFailure along with
                    // the exception.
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
                // The failure path parses with a fixed ListResult<Map> type.
                // setData then runs even for error responses.
                try {
                    // Items here are Gson maps rather than T, so setData must not assume their
                    // element type on this path; any exception is caught so that onRequestError
                    // still runs.
                    Type type = new TypeToken<ListResult<Map>>() {}.getType();
                    result = new Gson().fromJson(responseString, type);
                    setData(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the error body parsed.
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

    protected abstract void setData(ListResult<T> result);
}
