/*
 * Shows the recorded replays of one room. initData sends the "roomId" extra to lookRoom with
 * mHandler, and the reply comes back through setData as a Result<Map>. Each video in the reply
 * becomes a numbered list entry, and tapping an entry opens PlayBackActivity with that video's
 * play path. The activity also registers itself with RoomClient for join results and room events,
 * and detaches in onDestroy.
 */
package com.torroria.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.manage.RoomClient;
import com.daldatia.utils.PermissionUtil;
import com.ralvovo.utils.KeyboardUtils;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.Result;
import com.torroria.user.bean.PlayBack;
import com.torroria.user.holder.PlayHolder;
import com.torroria.widget.GsonUtils;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LookCourseActivity extends BaseDetailActivity<Map> implements JoinRoomCallBack, RoomNotify {

    private static final int REQUEST_CODE_FORGETPWD = 1;
    private static final int REQUEST_CODE_REGISTER = 2;
    String title;
    private Dialog dialog;
    @BindView(R.id.shipinList)
    ListView shipinList;
    /**
     * Replay entries shown in the list; setData appends to it and nothing here clears it.
     */
    private List<Play> data = new ArrayList<>();
    private PlayHolder listViewAdapterWithViewHolder;

    @Override
    protected Type getType() {
        // Generic Result<Map> type supplied to BaseDetailActivity for the reply that setData
        // receives.
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_look_course;
    }

    @Override
    protected boolean initBundle(Bundle bundle) {
        super.initBundle(bundle);
        return true;

    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleBar.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing "roomId" extra gives null, which is still put into the params as "room_id".
        String roomId = getIntent().getStringExtra("roomId");
        initCourseDetail(roomId);
        // Registers this activity as both JoinRoomCallBack and RoomNotify; onDestroy passes nulls
        // to detach.
        RoomClient.getInstance().regiestInterface(this, this);
        PermissionUtil.requestPermission(this);
        shipinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the entry from the adapter by position and passes its https play path as
                // "address", with request code 20.
                Play plays = listViewAdapterWithViewHolder.getItem(position);
                Intent intent = new Intent(LookCourseActivity.this, PlayBackActivity.class);
                intent.putExtra("address", plays.getHttps_playpath());
                startActivityForResult(intent, 20);

            }
        });

    }

    private void initCourseDetail(String courseId) {
        Params params = new Params();
        params.put("room_id", courseId);
        try {
            YuanbaoApi.lookRoom(params, mHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, LookCourseActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        RoomClient.getInstance().regiestInterface(null, null);
        super.onDestroy();
    }

    /**
     * 回调处理方法
     */
    @Override
    protected void setData(Result<Map> result) {
        // A dialog is closed only if one was created; nothing in this class assigns it.
        if (dialog != null) {
            dialog.dismiss();
        }
        if ("100".equals(result.getCode())) {
            Gson gson = new GsonBuilder().create();
            Type resultType = new TypeToken<PlayBack>() {
            }.getType();
            // The data map is turned back into JSON and parsed as PlayBack, which turns the
            // untyped Map into typed Play entries.
            PlayBack playBack = GsonUtils.fromJson(gson.toJson(result.getData()), resultType);
            // With no videos the adapter is never set and the list stays empty. Otherwise entry i
            // is labelled with i + 1, so the first video reads "...回放1".
            if (playBack.getVideo().size() > 0) {
                for (int i = 0; i < playBack.getVideo().size(); i++) {
                    Play plays = playBack.getVideo().get(i);
                    plays.setPart("点击播放课堂回放"+(i+1));
                    plays.setHttps_playpath(playBack.getVideo().get(i).getHttps_playpath());
                    data.add(plays);
                }
                listViewAdapterWithViewHolder = new PlayHolder(getApplicationContext(), data);
                shipinList.setAdapter(listViewAdapterWithViewHolder);
            }
        } else {
            SimplexToast.show(getApplicationContext(), result.getMsg());
            finish();
        }
    }


    @Override
    public void callBack(int code) {

        // Hides the keyboard first, then shows a toast for known codes; codes not listed here show
        // nothing.
        KeyboardUtils.hideInputMethod(this);
        switch (code) {
            case -1:
                SimplexToast.show(this, getString(R.string.error__1));
                break;
            case 101:
                SimplexToast.show(this, getString(R.string.roomtype_3));
                break;
            case 102:
                SimplexToast.show(this, getString(R.string.roomtype_4007));
                break;
            case 103:
                SimplexToast.show(this, "");
                break;
            case 104:
                SimplexToast.show(this, "");
                break;
            case 3001:
                SimplexToast.show(this, getString(R.string.error_3001));
                break;
            case 3002:
                SimplexToast.show(this, getString(R.string.error_3002));
                break;
            case 3003:
                SimplexToast.show(this, getString(R.string.error_3003));
                break;
            case 4001:
                SimplexToast.show(this, getString(R.string.error_4001));
                break;
            case 4007:
                SimplexToast.show(this, getString(R.string.error_4007));
                break;
            case 4008:
                SimplexToast.show(this, getString(R.string.error_4008));
                break;
            case 4012:
                SimplexToast.show(this, getString(R.string.error_4012));
                break;
            case 4109:
                SimplexToast.show(this, getString(R.string.error_4109));
                break;
            case 4110:
                SimplexToast.show(this, getString(R.string.error_4110));
                break;
            case 4111:
                SimplexToast.show(this, getString(R.string.error_4111));
                break;
            case 4112:
                SimplexToast.show(this, getString(R.string.error_4112));
                break;
        }
    }

    @Override
    public void onKickOut(int code) {
        Log.d("111","222");
    }

    @Override
    public void onClassBegin(int code) {
        Log.d("111","3333");
    }

    @Override
    public void onClassDismiss(int code) {
        Log.d("111","4444");
    }
}
