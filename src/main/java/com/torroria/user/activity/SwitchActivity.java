/*
 * Shows the accounts the user can switch to and switches the active account after a confirmation
 * dialog. The `type` field decides how `setData` reads each `Result<Map>` returned by the info
 * request. With 0, it builds the account list from "student_list". With 1, it builds the switched
 * account's profile, caches it, broadcasts locally, sets result 19 and finishes. Confirming a row
 * caches a user holding only the chosen token, remembers the previous user and requests again. A
 * failed response during a switch restores that previous user.
 */
package com.torroria.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.Result;
import com.torroria.user.AccountHelper;
import com.torroria.user.bean.User;
import com.torroria.user.holder.SwitchHolder;
import com.torroria.util.ListViewForScrollView;
import com.torroria.widget.GsonUtils;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The `Map` type argument matches `getType`, which tells the base class to parse responses as
 * `Result<Map>` before they reach `setData`.
 */
public class SwitchActivity extends BaseDetailActivity<Map> {

    @BindView(R.id.curlist)
    ListViewForScrollView curlist;

    /**
     * 0 means the next response is the account list; 1 means it is the profile of the account
     * being switched to. It is set before each call to `requestMessage`.
     */
    private int type = 0;
    private Dialog dialog;
    /**
     * Filled by the type-0 response and handed to `SwitchHolder`, so a clicked row's position
     * indexes the same `User`.
     */
    private List<User> list;
    /**
     * Snapshot of the cached user taken before the cache is overwritten with the chosen token, so
     * a failed switch can put it back.
     */
    private User previousUser;

    @Override
    protected Type getType() {
        // The anonymous subclass keeps the generic `Result<Map>` type at runtime, which a plain
        // class literal would lose.
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_switch;
    }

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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void initData() {
        super.initData();
        // Reset so the first response is read as the account list.
        type = 0;
        requestMessage();
        curlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final User user = list.get(position);
                AlertDialog alertDialog = new AlertDialog.Builder(SwitchActivity.this)
                        .setTitle("切换账号")
                        .setMessage("是否要切换到" + user.getName())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The order matters: `type` and the snapshot are set and the new
                                // token is cached before the request is issued.
                                type = 1;
                                previousUser = AccountHelper.getUser();
                                // Only the token is copied, so the cached user has no profile
                                // fields until the type-1 response fills them.
                                User resultUser = new User();
                                resultUser.setToken(user.getToken());
                                AccountHelper.updateUserCache(resultUser);
                                requestMessage();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();
            }

        });
    }

    /**
     * Sends empty `Params` and hands the response to the inherited `mHandler`. If issuing the
     * request throws, the exception is printed and swallowed, so that attempt gets no `setData`
     * call.
     */
    private void requestMessage() {
        final Params params = new Params();
        try {
            YuanbaoApi.info(params, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.user_switch;
    }

    /**
     * Uses a plain `startActivity`, so the result code 19 set on success goes nowhere when the
     * activity is opened this way.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SwitchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void setData(Result<Map> result) {
        if (dialog != null)
            dialog.dismiss();
        // The success code is compared as the string "100". Any other code, or a null code, takes
        // the failure branch.
        if ("100".equals(result.getCode())) {
            if (type == 0) {
                // The parsed map holds "student_list" as generic maps, so it is written back to
                // JSON and read again as `List<User>`.
                list = GsonUtils.fromJson(new com.google.gson.Gson().toJson(result.getData().get("student_list")), new TypeToken<List<User>>() {
                }.getType());
                SwitchHolder switchHolder = new SwitchHolder(getApplicationContext(), this.list);
                curlist.setAdapter(switchHolder);
            } else {

                Map map = result.getData();

                User user = new User();
                // Reads the token cached at the confirmation step, which is the chosen account's
                // token.
                user.setToken(AccountHelper.getUser().getToken());

                // numeric values may arrive as doubles such as "12.0" or "1.0E7"; the id is read as a double
                if (map.get("id") != null && !"".equals(map.get("id"))) {
                    if (map.get("id").toString().contains(".")) {
                        user.setId((int) Double.parseDouble(map.get("id").toString()));
                    } else {
                        user.setId(Integer.parseInt(map.get("id").toString()));
                    }
                }
                if (map.get("name") != null && !"".equals(map.get("name"))) {
                    user.setName(map.get("name").toString());
                }
                if (map.get("avatar") != null && !"".equals(map.get("avatar"))) {
                    user.setAvatar(map.get("avatar").toString());
                }
                if (map.get("sex") != null && !"".equals(map.get("sex"))) {
                    if (map.get("sex").toString().contains(".")) {
                        // Drops the last two characters, so "2.0" becomes "2" before
                        // `Integer.parseInt`.
                        String id = map.get("sex").toString().substring(0, map.get("sex").toString().length() - 2);
                        user.setSex(Integer.parseInt(id));
                    } else {
                        user.setSex(Integer.parseInt(map.get("sex").toString()));
                    }
                }
                if (map.get("birthday") != null && !"".equals(map.get("birthday"))) {
                    user.setBirthday(map.get("birthday").toString());
                }
                if (map.get("phone") != null && !"".equals(map.get("phone"))) {
                    user.setMobile(map.get("phone").toString());
                }

                if (map.get("schoolid") != null && !"".equals(map.get("schoolid"))) {
                    if (map.get("schoolid").toString().contains(".")) {
                        String id = map.get("schoolid").toString().substring(0, map.get("schoolid").toString().length() - 2);
                        user.setSchoolid(Integer.parseInt(id));
                    } else {
                        user.setSchoolid(Integer.parseInt(map.get("schoolid").toString()));
                    }
                }
                // Replaces the cached user with this freshly built one; fields missing or empty in
                // the response stay unset.
                AccountHelper.updateUserCache(user);
                // A local broadcast reaches only receivers registered in this app's process for
                // this action.
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                // Returns code 19 with the launching intent before closing.
                setResult(19, getIntent());
                finish();
            }
        } else {
            // Rollback happens only during a switch; a failed list request just shows the message.
            if (type == 1 && previousUser != null) {
                AccountHelper.updateUserCache(previousUser);
            }
            SimplexToast.show(getApplicationContext(),
                    result.getMsg());
        }
    }
}
