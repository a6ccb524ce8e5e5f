/*
 * Collects an institution code, phone number, SMS code and a new password entered twice, and sends
 * a password-reset request. setCode checks the first two fields and asks the API to send an SMS
 * code. The submit handler runs loginRequest, which validates all five fields in order and, if
 * they pass, sends the reset so the caller can show a progress dialog. setData dismisses that
 * dialog and shows the server's message as a toast. Both API calls receive the inherited mHandler.
 */
package com.torroria.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseSendActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.Result;
import com.torroria.common.result.SendResult;
import com.torroria.util.DialogHelper;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.Map;

public class ForgetActivity extends BaseSendActivity<Map> {
    private static final int REQUEST_CODE_FORGETPWD = 1;
    private static final int REQUEST_CODE_REGISTER = 2;
    @BindView(R.id.et_code)
    EditText mCode;
    @BindView(R.id.et_phone)
    EditText mPhone;
    @BindView(R.id.et_fcode)
    EditText mFcode;
    @BindView(R.id.et_pwd)
    EditText mPwd;
    @BindView(R.id.et_respwd)
    EditText mRespwd;
    /**
     * Progress dialog created on a valid submit and dismissed in setData; it stays null until the
     * first submit that passes validation.
     */
    private Dialog dialog;

    @Override
    protected Type getType() {
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main_forget;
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
    }

    @Override
    protected int getTitleRes() {
        return R.string.main_login_user;
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, ForgetActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.tv_back_login)
    void onClickLoginBack() {
        finish();
    }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK for request 1 closes this screen; for request 2 it closes only when the
        // isAccount extra is null or empty.
        if (requestCode == REQUEST_CODE_FORGETPWD && resultCode == Activity.RESULT_OK) {
            finish();
        }
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == Activity.RESULT_OK) {
            String isAccount = data.getStringExtra("isAccount");

            if (TextUtils.isEmpty(isAccount)) {
                finish();
            }
        }
    }

    /**
     * 获取验证码
     */
    @OnClick(R.id.et_send_code)
    void setCode() {
        // Inputs are trimmed, so a field holding only spaces counts as empty and gets the same
        // toast as a blank one.
        String code = mCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            SimplexToast.show(getApplicationContext(), "请输入机构代码");
            return;
        }

        String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            SimplexToast.show(getApplicationContext(), "请输入手机号");
            return;
        }

        sendCode(code, phone);
    }

    /**
     * Sends the institution code as domain along with the phone number. An exception from the call
     * is printed and otherwise ignored, so no toast is shown for it.
     */
    private void sendCode(String code, String phone) {
        Params params = new Params();
        params.put("domain", code);
        params.put("phone", phone);
        try {
            YuanbaoApi.sendRegisterMsg(params, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.bt_login_submit)
    void onClickLoginSubmit() {
        // no progress dialog when the input was rejected and nothing was sent
        if (!loginRequest()) {
            return;
        }
        // loginRequest has already issued the request when the dialog is created; the dialog is
        // stored in the field so setData can dismiss it.
        dialog = DialogHelper.getProgressDialog(ForgetActivity.this, "找回密码中");
        dialog.show();
    }

    /**
     * Checks run in field order and stop at the first failure, each with its own toast and a false
     * result. Example: code and phone filled but fcode empty gives the SMS-code toast, and nothing
     * is sent. Passwords are compared after trimming, so " abc" and "abc " match. Returns true
     * once validation passes, even if the API call throws.
     */
    private boolean loginRequest() {
        String code = mCode.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        String fcode = mFcode.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        String respwd = mRespwd.getText().toString().trim();

        if (TextUtils.isEmpty(code)) {
            SimplexToast.show(getApplicationContext(), "请输入机构代码");
            return false;
        }

        if (TextUtils.isEmpty(phone)) {
            SimplexToast.show(getApplicationContext(), "请输入手机号");
            return false;
        }

        if (TextUtils.isEmpty(fcode)) {
            SimplexToast.show(getApplicationContext(), "请输入验证码");
            return false;
        }

        if (TextUtils.isEmpty(pwd)) {
            SimplexToast.show(getApplicationContext(), "请输入密码");
            return false;
        }

        if (TextUtils.isEmpty(respwd)) {
            SimplexToast.show(getApplicationContext(), "请再次输入确认密码");
            return false;
        }

        if (!respwd.equals(pwd)) {
            SimplexToast.show(getApplicationContext(), "两次输入密码不一致");
            return false;
        }

        // Only the first password goes to the server, under password, alongside domain, phone and
        // sms_code; the confirmation is used only for the equality check.
        Params params = new Params();
        params.put("domain", code);
        params.put("phone", phone);
        params.put("sms_code", fcode);
        params.put("password", pwd);

        try {
            YuanbaoApi.updateforgetPwd(params, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void setData(SendResult<Map> result) {

            // Every branch below ends in the same toast of result.getMsg(); neither the code nor
            // the data changes what the user sees.
            if (dialog!=null){
                dialog.dismiss();
            }

        if ("100".equals(result.getCode())) {
            if (result.getData() != null) {
                SimplexToast.show(getApplicationContext(), result.getMsg());

            }else {
                SimplexToast.show(getApplicationContext(), result.getMsg());
            }
        } else {
            SimplexToast.show(getApplicationContext(), result.getMsg());
        }

    }

}
