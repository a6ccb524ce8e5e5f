/*
 * Joins a classroom session for the room id passed in the Intent. initData requests the room
 * details from YuanbaoApi.enterRoom, registers this activity with the RoomClient singleton for
 * join results and room notices, and requests permissions through PermissionUtil. If the reply
 * reaches setData with code "100", the room data is converted to a ClassRoom and then into a join
 * parameter map, which is passed to RoomClient.joinRoom; the activity then finishes. Any other
 * code shows the message and also finishes. Join outcomes come back through callBack as numeric
 * codes, each mapped to a toast.
 */
package com.torroria.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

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
import com.torroria.user.bean.ClassRoom;
import com.torroria.widget.GsonUtils;
import com.torroria.widget.SimplexToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class EnterCourseActivity extends BaseDetailActivity<Map> implements JoinRoomCallBack, RoomNotify, TextWatcher, View.OnClickListener {
    private static final int REQUEST_CODE_FORGETPWD = 0x01;
    private static final int REQUEST_CODE_REGISTER = 0x02;
    private Dialog dialog;

    @Override
    protected java.lang.reflect.Type getType() {
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_enter_course;
    }

    String title;


    @Override
    protected boolean initBundle(Bundle bundle) {
        super.initBundle(bundle);
        return true;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
    }

    @Override
    protected void initData() {
        super.initData();
        // Set by CourseFragment only after the server has accepted entry to this room.
        final String roomId = getIntent().getStringExtra("roomId");

        initCourseDetail(roomId);
        // This activity is registered as both the JoinRoomCallBack and the RoomNotify listener
        // before the room reply arrives.
        RoomClient.getInstance().regiestInterface(this, this);
        PermissionUtil.requestPermission(this);
    }

    private void initCourseDetail(String courseId) {
        Params params = new Params();
        params.put("room_id", courseId);
        try {
            // The reply goes to the base activity's mHandler and ends in setData. An exception
            // here is only printed, so setData is never reached and the screen stays open.
            YuanbaoApi.enterRoom(params, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, EnterCourseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setData(final Result<Map> result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if ("100".equals(result.getCode())) {
            Gson gson = new GsonBuilder().create();//创建gson对象
            java.lang.reflect.Type type2 = new TypeToken<ClassRoom>() {
            }.getType();
            // result.getData() is a Map, so it is written back to JSON and read again as a
            // ClassRoom to get typed fields.
            ClassRoom classRoom = GsonUtils.fromJson(gson.toJson(result.getData()), type2);
            HashMap<String, Object> map = new HashMap<>();

            // Host, port 443 and clientType 2 are fixed values; only serial, userrole, nickname,
            // password and userid come from the room data.
            map.put("host", "api.roadofcloud.net");
            map.put("port", 443);
            // The serial is read as a double and printed through BigDecimal so that exponent forms
            // expand; for example "1.23456789E9" becomes "1234567890". A non-numeric serial throws
            // NumberFormatException.
            BigDecimal bd = new BigDecimal(Double.valueOf(classRoom.getSerial()));
            map.put("serial", bd.toString());
            // The last two characters of userrole are dropped before parsing, so "2.0" becomes 2;
            // a value shorter than two characters makes substring throw.
            map.put("userrole", Integer.parseInt(classRoom.getUserrole().substring(0, classRoom.getUserrole().length() - 2)));
            map.put("nickname", classRoom.getNickname());
            map.put("password", classRoom.getPassword());
            map.put("userid", classRoom.getUserid());

            map.put("clientType", 2);
            // joinRoom receives this activity as its context, and the activity finishes right
            // after the call. The failure branch also finishes after its toast.
            RoomClient.getInstance().joinRoom(this, map);//加入课堂
            finish();
        } else {
            SimplexToast.show(getApplicationContext(), result.getMsg());
            finish();
        }
    }

    /**
     * 加入课堂的结果回调，按错误码提示
     */
    @Override
    public void callBack(int code) {
        // The soft keyboard is hidden first. Code 0 and any unlisted code show nothing, each
        // listed error code shows its string resource, and 103 and 104 pass an empty text.
        KeyboardUtils.hideInputMethod(this);
        switch (code) {
            case 0:
                break;

            case -1:
                SimplexToast.show(getApplicationContext(), getString(R.string.error__1));
                break;

            case 101:
                SimplexToast.show(getApplicationContext(), getString(R.string.roomtype_3));
                break;
            case 102:
                SimplexToast.show(getApplicationContext(), getString(R.string.roomtype_4007));
                break;
            case 103:
                SimplexToast.show(getApplicationContext(), "");
                break;
            case 104:
                SimplexToast.show(getApplicationContext(), "");
                break;
            case 3002:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_3002));
                break;
            case 3003:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_3003));
                break;


            case 3001:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_3001));
                break;

            case 4109:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_4109));
                break;
            case 4110:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_4110));
                break;
            case 4111:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_4111));
                break;
            case 4112:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_4112));
                break;


            case 4001:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_4001));
                break;
            case 4012:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_4012));
                break;
            case 4007:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_4007));
                break;
            case 4008:
                SimplexToast.show(getApplicationContext(), getString(R.string.error_4008));
                break;
            default:

                break;
        }

    }

    /**
     * Kick-out, class-begin and class-dismiss notices are only logged under the tag "111"; the
     * screen does not change.
     */
    @Override
    public void onKickOut(int i) {
        Log.d("111", "222");
    }

    @Override
    public void onClassBegin(int i) {
        Log.d("111", "3333");
    }

    @Override
    public void onClassDismiss(int i) {
        Log.d("111", "4444");
    }

    /**
     * The TextWatcher and click callbacks have empty bodies, so this activity does nothing when it
     * receives these events.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {

    }
}
