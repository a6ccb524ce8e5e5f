/*
 * Changes the user's password. The submit button validates the three fields, shows a progress
 * dialog, and posts the old, new and repeated passwords through YuanbaoApi.updatePwd. The reply is
 * typed as DataResult<Map> and handled in setData, which dismisses the dialog and then either
 * shows the server message or, on code "350", opens LoginActivity for a result. When that login
 * screen returns RESULT_OK, onActivityResult closes this screen as well.
 */
package com.torroria.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseStringDataActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.DataResult;
import com.torroria.util.DialogHelper;
import com.torroria.widget.SimplexToast;
import com.torroria.widget.TDevice;

import java.lang.reflect.Type;
import java.util.Map;

public class UpdatePwdActivity extends BaseStringDataActivity<Map> {

    @BindView(R.id.et_oldpwd)
    EditText mOldPwd;

    @BindView(R.id.et_pwd)
    EditText mPwd;

    @BindView(R.id.et_respwd)
    EditText mResPwd;

    private Dialog dialog = null;

    private static final int REQUEST_CODE_FORGETPWD = 0x01;
    private static final int REQUEST_CODE_REGISTER = 0x02;

    @Override
    protected Type getType() {
        return new TypeToken<DataResult<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_pwd;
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
    }

    @Override
    protected int getTitleRes() {
        return R.string.update_pwd;
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, UpdatePwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FORGETPWD && resultCode == RESULT_OK) {
            this.finish();
        }
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            String isAccount = data.getStringExtra("isAccount");
            if (TextUtils.isEmpty(isAccount)) {
                this.finish();
            }
        }
    }

    @OnClick({R.id.bt_login_submit})
    void onClickLoginSubmit() {
        //点击了修改密码
        loginRequest();
    }

    /**
     * Checks run in order and stop at the first failure with a single toast: old password empty,
     * new password empty, confirmation empty, then mismatch. For example, "abc" and "abd" give the
     * mismatch message and send nothing. All three values are trimmed, so leading or trailing
     * spaces are neither checked nor sent.
     */
    private void loginRequest() {
        //校验并提交修改密码信息
        String oldPwd = mOldPwd.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        String respwd = mResPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            SimplexToast.show(getApplicationContext(), "请输入旧密码");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            SimplexToast.show(getApplicationContext(), "请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(respwd)) {
            SimplexToast.show(getApplicationContext(), "请输入确认密码");
            return;
        }
        if (!pwd.equals(respwd)){
            SimplexToast.show(getApplicationContext(), "两次输入的新密码不一致");
            return;
        }
        //发起请求
        if (TDevice.hasInternet()) {
            // Without a network connection the request is not attempted and no dialog is shown.
            requestLogin(oldPwd, pwd, respwd);
        } else {
            SimplexToast.show(getApplicationContext(), "网络错误");
        }
    }

    private void requestLogin(String oldPwd, String pwd, String respwd) {
        Params params = new Params();
        params.put("oldpass", oldPwd);
        params.put("newpass", pwd);
        params.put("repass", respwd);
        // The dialog is kept in a field so that setData can dismiss it when the reply arrives.
        dialog = DialogHelper.getProgressDialog(this, "密码修改中");
        dialog.show();
        try {
            YuanbaoApi.updatePwd(params, mHandler);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void setData(DataResult<Map> result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Success only shows the server message; the screen stays open and its fields keep the
        // typed passwords.
        if ("100".equals(result.getCode())) {
            //请求成功
            SimplexToast.show(getApplicationContext(), result.getMsg());
        } else if ("350".equals(result.getCode())){
            // On "350" the user is sent to log in with REQUEST_CODE_FORGETPWD, so a RESULT_OK from
            // LoginActivity finishes this screen in onActivityResult.
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_FORGETPWD);
        } else {
            SimplexToast.show(getApplicationContext(), result.getMsg());
        }
    }
}
