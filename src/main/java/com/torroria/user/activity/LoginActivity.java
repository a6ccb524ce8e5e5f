/*
 * Login screen. It checks that an institution code, phone number and password are filled in and
 * the agreement box is ticked, then sends them through YuanbaoApi while a progress dialog shows.
 * setData handles the Result<Map> reply: on code "100" it opens MainActivity, builds a User from
 * the returned map, caches it with AccountHelper and finishes. Two agreement links each fetch a
 * remote config and open PrivacyActivity on the address it names. Results from child screens can
 * close this screen, and two back presses within 800 ms end the process.
 */
package com.torroria.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.Result;
import com.torroria.myapplication.MainActivity;
import com.torroria.myapplication.PrivacyActivity;
import com.torroria.user.AccountHelper;
import com.torroria.user.bean.User;
import com.torroria.util.DialogHelper;
import com.torroria.widget.SimplexToast;
import com.torroria.widget.TDevice;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseDetailActivity<Map> {
    /**
     * Request code for ForgetActivity; an OK result from it closes this screen in
     * onActivityResult.
     */
    private final static int REQUEST_CODE_FORGETPWD = 1;
    /**
     * Request code whose OK result closes this screen unless the returned intent carries a
     * non-empty "isAccount"; setData also passes the same value 2 when starting MainActivity.
     */
    private final static int REQUEST_CODE_REGISTER = 2;

    @BindView(R.id.et_code)
    EditText mCode;
    @BindView(R.id.et_phone)
    EditText mPhone;
    @BindView(R.id.et_pwd)
    EditText mPwd;
    @BindView(R.id.ck_xieyi)
    CheckBox checkBox;

    /**
     * Progress dialog created by requestLogin; setData dismisses it, and the null check there lets
     * setData run when no request has created one.
     */
    private Dialog dialog;

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass keeps the generic argument Result<Map>, which type
        // erasure would otherwise drop.
        return new TypeToken<Result<Map>>(){}.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main_login;
    }

    @Override
    protected boolean initBundle( Bundle bundle) {
        super.initBundle(bundle);
        // Returns true whatever the superclass returned.
        return true;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Hides the title bar that comes from the base class.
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

    /**
     * 展示
     *
     * @param context 上下文
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.tv_login_forget_pwd)
    void onClickLoginForgetPwd() {
        Intent intent = new Intent(getApplicationContext(), ForgetActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FORGETPWD);
    }

    @OnClick(R.id.yonghuxieyi)
    void yonghuxieyi() {

        // The config is fetched on every tap and never kept, so each tap costs one request.
        OkHttpUtils
                .get()
                .url("https://www.school-app.example/index/app/config")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // Failures are only printed to standard output, and the user sees nothing.
                        System.out.println("错误信息："+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

//                            获取到data里的数据
                            String data = jsonObject.optString("data");
                            // The "data" field is itself parsed as an object; if it is missing,
                            // optString gives an empty string, the JSONObject constructor throws,
                            // and the catch below logs it so no page opens.
                            JSONObject jsonObject1 = new JSONObject(data);
                            // The trimmed "agreement" entry is passed under the extra
                            // "privacyUrl"; a missing entry gives an empty string.
                            String privacyUrl = jsonObject1.optString("agreement").trim();
                            Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                            intent.putExtra("privacyUrl",privacyUrl);
                            // Request code 101 is not checked in onActivityResult, so coming back
                            // from the page has no effect here.
                            startActivityForResult(intent,101);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @OnClick(R.id.yinsixieyi)
    void yinsixieyi() {

        // Same flow as yonghuxieyi, but it reads the "privacy" entry of the config.
        OkHttpUtils
                .get()
                .url("https://www.school-app.example/index/app/config")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        System.out.println("错误信息："+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

//                            获取到data里的数据
                            String data = jsonObject.optString("data");
                            JSONObject jsonObject1 = new JSONObject(data);
                            String privacyUrl = jsonObject1.optString("privacy").trim();
                            Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                            intent.putExtra("privacyUrl",privacyUrl);
                            startActivityForResult(intent,101);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FORGETPWD && resultCode == Activity.RESULT_OK) {
            finish();
        }
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == Activity.RESULT_OK) {
            // If "isAccount" is missing or empty the screen closes; a non-empty value keeps it
            // open.
            String isAccount =data.getStringExtra("isAccount");
            if (TextUtils.isEmpty(isAccount)){
                finish();
            }

        }
    }

    @OnClick(R.id.bt_login_submit)
    void onClickLoginSubmit() {
        // the progress dialog is shown by requestLogin, only when a request goes out
        loginRequest();
    }

    private void loginRequest() {
        // Each field is trimmed, so input made only of spaces counts as empty.
        String code = mCode.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        String pasword = mPwd.getText().toString().trim();

        // Checks run in this order and stop at the first failure, so each tap shows at most one
        // toast: code, phone, password, agreement box, then connectivity.
        if(TextUtils.isEmpty(code)){
            SimplexToast.show(getApplicationContext(), "请输入机构代码");
            return;
        }
        if(TextUtils.isEmpty(phone)){
            SimplexToast.show(getApplicationContext(), "请输入手机号");
            return;
        }
        if(TextUtils.isEmpty(pasword)){
            SimplexToast.show(getApplicationContext(), "请输入密码");
            return;
        }
        if (!checkBox.isChecked()) {
           SimplexToast.show(getApplicationContext(), "请选择同意协议");
            return;
        }
        if (TDevice.hasInternet())
            requestLogin(code, phone, pasword);
        else
            SimplexToast.show(getApplicationContext(), "网络错误");
    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 makes the first press always
     * show the hint, since the elapsed time is far above 800.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: presses at t and t+900 ms show the hint twice, while presses at t and t+500
            // ms exit.
            if (secondTime - firstTime > 800) {//如果两次按键时间间隔大于800毫秒，则不退出
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;//更新firstTime
                return true;
            } else {//两次按键小于800毫秒退出应用
                finish();
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        }
        // Keys other than back fall through to the default handling.
        return super.onKeyUp(keyCode, event);
    }

    private void requestLogin(String code, String phone, String password) {
        Params params = new Params();
        // The institution code is sent as "domain" and the phone as "username".
        params.put("domain", code);
        params.put("username", phone);
        params.put("password", password);
        // A new dialog is made for each request and replaces the field's previous one.
        dialog = DialogHelper.getProgressDialog(this, "登录中");
        dialog.show();
        try {
            YuanbaoApi.getUserLogin(params, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void setData(Result<Map> response) {
        if (dialog != null)
            dialog.dismiss();
        // Only "100" counts as success; any other code shows the server's message at the end.
        if ("100".equals(response.getCode())) {
            Intent intent = new Intent(this, MainActivity.class);
            // The extra "loginActivity" tells MainActivity that it was opened from this screen.
            intent.putExtra("loginActivity", "loginActivity");
            startActivityForResult(intent, 2);
            //缓存信息
            Map model = response.getData();
            User user = new User();
            // Starts from the token already cached by AccountHelper, so the user keeps it when the
            // reply lacks one; a token in the reply replaces it below.
            user.setToken(AccountHelper.getUser().getToken());

            if (model.get("id")!=null && !"".equals(model.get("id"))) {
                // Numeric fields may arrive as decimals such as "12.0" or "1.0E7". The id is read
                // back as a number. Sex and schoolid drop the last two characters, which assumes
                // exactly one digit after the point.
                if (model.get("id").toString().contains(".")){
                    // Examples: "12.0" becomes 12.0, then 12, then "12", then 12; "1.0E7" becomes
                    // 10000000.
                    String id = String.valueOf(Double.valueOf(model.get("id").toString()).longValue());
                    user.setId(Integer.parseInt(id));
                }else{
                    user.setId(Integer.parseInt(model.get("id").toString()));
                }
            }
            if (model.get("token")!=null &&model.get("token")!="") {
                user.setToken(model.get("token").toString());
            }
            if (model.get("name")!=null &&model.get("name")!="") {
                user.setName(model.get("name").toString());
            }
            if (model.get("avatar")!=null &&model.get("avatar")!="") {
                user.setAvatar(model.get("avatar").toString());
            }
            if (model.get("sex")!=null && !"".equals(model.get("sex"))) {
                if (model.get("sex").toString().contains(".")){
                    // Example: "1.0" has length 3, so the cut is at 1, leaving "1", which parses
                    // to sex 1.
                    int position = model.get("sex").toString().length() - 2;
                    String id = model.get("sex").toString().substring(0, position);
                    user.setSex(Integer.parseInt(id));
                }else{
                    user.setSex(Integer.parseInt(model.get("sex").toString()));
                }
            }
            if (model.get("birthday")!=null &&model.get("birthday")!="") {
                user.setBirthday(model.get("birthday").toString());
            }
            if (model.get("mobile")!=null &&model.get("mobile")!="") {
                user.setMobile(model.get("mobile").toString());
            }
            if (model.get("schoolid")!=null && !"".equals(model.get("schoolid"))) {
                if (model.get("schoolid").toString().contains(".")){
                    // Example: "25.0" has length 4, so the cut is at 2, leaving "25", which parses
                    // to schoolid 25.
                    int position = model.get("schoolid").toString().length() - 2;
                    String id = model.get("schoolid").toString().substring(0, position);
                    user.setSchoolid(Integer.parseInt(id));
                }else{
                    user.setSchoolid(Integer.parseInt(model.get("schoolid").toString()));
                }
            }
            // Stores the assembled user as the logged-in account.
            AccountHelper.updateUserCache(user);
            // The starting intent comes back with RESULT_CANCELED to whatever launched this screen
            // for a result.
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        } else {
            SimplexToast.show(getApplicationContext(), response.getMsg());
        }
    }
}
