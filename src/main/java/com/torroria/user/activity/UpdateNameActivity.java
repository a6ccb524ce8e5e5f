/*
 * Lets the user edit their name, sends it to the server and rebuilds the cached account from the
 * reply. initData fills the text field from the launching intent's "name" extra. The right title
 * icon trims the input, rejects an empty value with a toast, and otherwise posts it through
 * YuanbaoApi.updateMessage with the inherited mHandler. The reply, typed as Result<Map> by
 * getType, is handled in setData. On code "100" it builds a new User from the returned map, stores
 * it with AccountHelper and closes with result code 3; any other code shows the server message and
 * leaves the screen open.
 */
package com.torroria.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.Result;
import com.torroria.user.AccountHelper;
import com.torroria.user.bean.User;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.Map;

public class UpdateNameActivity extends BaseDetailActivity<Map> {
    @BindView(R.id.et_name)
    EditText mName;

    private Dialog dialog = null;
    private static final int REQUEST_CODE_FORGETPWD = 0x01;
    private static final int REQUEST_CODE_REGISTER = 0x02;

    /**
     * The anonymous TypeToken subclass keeps the generic type at runtime, which Gson needs in
     * order to parse the reply into Result<Map> rather than an untyped object.
     */
    @Override
    protected Type getType() {
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_name;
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
    protected void initData() {
        super.initData();
        //获取用户名
        String name = getIntent().getStringExtra("name");
        // If the intent carries no "name" extra, as when the screen is opened through show()
        // below, getStringExtra returns null and the field starts empty.
        mName.setText(name);
    }

    @Override
    protected int getTitleRes() {
        return R.string.update_name;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.selector_nav_back_light;
    }

    @Override
    protected View.OnClickListener getLeftIconClickListener() {
        // The back icon only closes the screen; no result is set, so a caller waiting for a result
        // gets the default cancelled code.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
    }

    @Override
    protected int getRightIconRes() {
        return R.drawable.selector_nav_right_light;
    }

    @Override
    protected View.OnClickListener getRightIconClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击了保存姓名
                String name = mName.getText().toString().trim();
                // Trimming first means input made only of spaces counts as empty and sends no
                // request.
                if (TextUtils.isEmpty(name)){
                    SimplexToast.show(getApplicationContext(), "请输入姓名");
                    return;
                } else {
                    //发起修改姓名请求
                    Params params = new Params();
                    params.put("name", name);
                    try {
                        // An exception thrown while starting the request is only printed; the
                        // screen stays open and the user sees no message.
                        YuanbaoApi.updateMessage(params, mHandler);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Starts the screen without the "name" extra and not for a result, so the caller gets neither
     * a prefilled field nor the result code 3 set in setData.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, UpdateNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the activity started with REQUEST_CODE_FORGETPWD returns
        // RESULT_OK.
        if (requestCode == REQUEST_CODE_FORGETPWD && resultCode == RESULT_OK) {
            this.finish();
        }
        // For REQUEST_CODE_REGISTER, the screen closes only when the returned "isAccount" extra is
        // missing or empty.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            String isAccount = data.getStringExtra("isAccount");
            if (TextUtils.isEmpty(isAccount)) {
                this.finish();
            }
        }
    }

    @Override
    protected void setData(Result<Map> result) {
        // Dismissing before branching means both success and failure clear any progress dialog
        // that is showing.
        if (dialog != null) {
            dialog.dismiss();
        }
        if ("100".equals(result.getCode())) {
            Map map = result.getData();
            // Starts from a new User, so a field the map does not supply keeps the new User's
            // starting value; only the token is carried over from the current user, and a "token"
            // entry in the map replaces it.
            User user = new User();
            user.setToken(AccountHelper.getUser().getToken());
            if (map.get("id") != null && !"".equals(map.get("id"))){
                // Parses the double form that Gson gives whole numbers, so "12.0" becomes 12 and
                // "1.0E7" becomes 10000000.
                if (map.get("id").toString().contains(".")){
                    String id = map.get("id").toString();
                    user.setId((int) Double.parseDouble(id));
                } else {
                    // Without a dot, for example "12", the value parses directly as an int.
                    user.setId(Integer.parseInt(map.get("id").toString()));
                }
            }
            if (map.get("token") != null && map.get("token") != ""){
                user.setToken(map.get("token").toString());
            }
            if (map.get("name") != null && map.get("name") != ""){
                user.setName(map.get("name").toString());
            }
            if (map.get("avatar") != null && map.get("avatar") != ""){
                user.setAvatar(map.get("avatar").toString());
            }
            if (map.get("sex") != null && !"".equals(map.get("sex"))){
                // Strips the ".0" that Gson gives whole numbers, so "1.0" becomes 1.
                if (map.get("sex").toString().contains(".")){
                    // For "12.0" the length is 4, and cutting 2 keeps the first two characters,
                    // "12".
                    String sex = map.get("sex").toString().substring(0, map.get("sex").toString().length() - 2);
                    user.setSex(Integer.parseInt(sex));
                } else {
                    user.setSex(Integer.parseInt(map.get("sex").toString()));
                }
            }
            if (map.get("birthday") != null && map.get("birthday") != ""){
                user.setBirthday(map.get("birthday").toString());
            }
            if (map.get("mobile") != null && map.get("mobile") != ""){
                user.setMobile(map.get("mobile").toString());
            }
            if (map.get("schoolid") != null && !"".equals(map.get("schoolid"))){
                // Same ".0" stripping as for sex.
                if (map.get("schoolid").toString().contains(".")){
                    String schoolid = map.get("schoolid").toString().substring(0, map.get("schoolid").toString().length() - 2);
                    user.setSchoolid(Integer.parseInt(schoolid));
                } else {
                    user.setSchoolid(Integer.parseInt(map.get("schoolid").toString()));
                }
            }
            // The cache is replaced only after every field has been filled; result code 3 together
            // with the launching intent then goes back to a caller that used
            // startActivityForResult.
            AccountHelper.updateUserCache(user);
            setResult(3, getIntent());
            this.finish();
        } else  {
            // On failure the screen stays open with the typed name still in the field, so the user
            // can try again.
            SimplexToast.show(getApplicationContext(), result.getMsg());
        }
    }
}
