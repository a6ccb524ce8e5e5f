package com.torroria.myapplication;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseActivity;
import com.torroria.common.param.Params;
import com.torroria.myapplication.nav.NavFragment;
import com.torroria.user.activity.LoginActivity;
import com.torroria.util.CacheList;
import com.torroria.widget.GsonUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The main screen after login: the home tab (IndexFragment) and the profile tab
 * (UserInfoFragment) under a bottom navigation. It fetches the days with classes of the month the
 * home calendar shows and keeps them in the "brainbg" cache that the calendar reads.
 */
public class MainActivity extends BaseActivity implements IndexFragment.MyListener, SendMessageCommunitor {

    /** The month last asked for: the reply to an earlier request may come later and is dropped. */
    private String month;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        NavFragment navBar = (NavFragment) getSupportFragmentManager().findFragmentById(R.id.fag_nav);
        navBar.setup(getSupportFragmentManager(), R.id.main_container);
    }

    @Override
    protected void initData() {
        super.initData();
        Calendar calendar = Calendar.getInstance();
        sendValue(String.format(Locale.US, "%d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1));
    }

    /**
     * The month s ("yyyy-MM" or a day "yyyy-MM-dd" of it) that the calendar shows: its days with
     * classes go to the cache "brainbg" under "list".
     */
    @Override
    public void sendValue(String s) {
        month = s;
        Params params = new Params();
        params.put("date", s);
        try {
            YuanbaoApi.courseMonth(params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String code = jsonObject.optString("code");
                        if ("100".equals(code)) {
                            if (!s.equals(month)) {
                                return;
                            }
                            List<DayFinish> days = GsonUtils.fromJson(jsonObject.optString("data"),
                                    new TypeToken<List<DayFinish>>() {
                                    }.getType());
                            new CacheList(MainActivity.this, "brainbg").setDataList("list", days);
                        } else if ("350".equals(code)) {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
