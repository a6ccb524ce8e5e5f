/*
 * Screen for setting a new password for the logged-in user. A submit click validates both fields,
 * hides the keyboard, then posts a signed request to the teacher or student endpoint, chosen by
 * the stored user type (2 selects teacher). The uid, organ id, key and token all come from Config,
 * so login must have stored them first. The response code leads either to a kickout toast that
 * closes every activity, or to a result dialog whose confirm button closes every activity only on
 * success.
 */
package com.beltemex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldatia.dialog.CHWangxiaoDialog;
import com.daldatia.view.barview.TitleBar;
import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.manage.CHDialog;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.base.BaseActivity;
import com.beltemex.utils.AppManager;
import com.beltemex.utils.SignUtils;
import com.ralvovo.utils.KeyboardUtils;
import com.ralvovo.utils.NetUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity is its own click listener, but only the submit button is registered with it.
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar mTitleBar;
    private EditText mNewPwd, mNewPwd2;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        mNewPwd = (EditText) findViewById(R.id.ed_person_newpwd);
        mNewPwd2 = (EditText) findViewById(R.id.ed_person_newpwd2);
        mSubmit = (Button) findViewById(R.id.bt_person_submit);
        mTitleBar = (TitleBar) findViewById(R.id.cp_title_bar);
        initImmerse(mTitleBar);
        initdata();
        mSubmit.setOnClickListener(this);

    }

    /**
     * The title bar's back arrow only finishes this screen.
     */
    private void initdata() {
        mTitleBar.setTitle(getResources().getString(R.string.person_changepwd));
        mTitleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
        mTitleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePwdActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_person_submit) {
            if (checkParams()) {
                KeyboardUtils.hideInputMethod(this);
                sumbitParams();
            }
        }
    }

    private void sumbitParams() {
        if (NetUtils.isNetAvailable(ChangePwdActivity.this)) {
            ToastUtils.show(ChangePwdActivity.this, getResources().getString(R.string.unable_connect_network));
            return;
        }
        // The same trimmed text that checkParams accepted, so leading and trailing spaces are
        // never sent.
        String pwd = mNewPwd.getText().toString().trim();

        HashMap<String, Object> map = new HashMap<>();
        // Only the key name changes with the user type; both branches send the same stored uid.
        if (Config.getUsertype(ChangePwdActivity.this) == 2) {
            map.put("teacherid", Config.getUid(ChangePwdActivity.this));
        } else {
            map.put("studentid", Config.getUid(ChangePwdActivity.this));
        }

        map.put("organid", Config.getOrganid(ChangePwdActivity.this));
        map.put("newpass", pwd);
        // Both fields carry the first input box's value; the second box is only compared locally
        // in checkParams.
        map.put("repass", pwd);

        // The request params are built from the map at this point, so any new field must go into
        // the map before this conversion, or it would be signed but not sent.
        RequestParams params = HttpHelp.getInstance().getRequestParamsFromMap(map);

        String url;
        if (Config.getUsertype(ChangePwdActivity.this) == 2) {//teacher
            url = Config.updateTeacherPass(ChangePwdActivity.this);
        } else {
            url = Config.updateStudentPass(ChangePwdActivity.this);
        }

        // One timestamp string is used both inside the signature and as the starttime header, so
        // the two stay equal.
        String startTime = String.valueOf(System.currentTimeMillis());
        String sign = SignUtils.getSign(map, Config.getYsKey(ChangePwdActivity.this), startTime, Config.getToken(ChangePwdActivity.this));

        // The headers are set on the shared client returned by HttpHelp rather than on this
        // request's params.
        HttpHelp.getInstance().getClient().addHeader("sign", sign);
        HttpHelp.getInstance().getClient().addHeader("starttime", startTime);
        HttpHelp.getInstance().getClient().addHeader("token", Config.getToken(ChangePwdActivity.this));
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                Log.e("@@@", "udatePwd success: " + statusCode + ", " + response);
                // A null response shows a toast and stops, without opening the dialog.
                if (response == null) {
                    ToastUtils.show(ChangePwdActivity.this, "updatePwd:  no response");
                    return;
                }
                final int code = response.optInt("code");
                final String info = response.optString("info");
                // Code -40666 shows the kickout string and closes every activity through
                // AppManager, with no dialog.
                if (code == -40666) {
                    ToastUtils.show(ChangePwdActivity.this, getString(R.string.kickout));
                    AppManager.getInstance().finishAllActivity();
                } else {
                    // Any other non-zero code first toasts the code and info, then still opens the
                    // dialog with the failure message.
                    if (code != 0) {
                        ToastUtils.show(ChangePwdActivity.this, "updatePwd: " + code + " _ " + info);
                    }
                    final CHWangxiaoDialog wangxiaoDialog = new CHWangxiaoDialog(ChangePwdActivity.this);
                    wangxiaoDialog.setTitle(ChangePwdActivity.this.getString(R.string.tip_title));
                    wangxiaoDialog.setMessage(code == 0 ? ChangePwdActivity.this.getString(R.string.change_pwd_success) : ChangePwdActivity.this.getString(R.string.change_pwd_fail));
                    wangxiaoDialog.setListener(new CHDialog.OnCHDialogListener() {
                        @Override
                        public void onSureClick(String data) {
                            // On success, confirming closes every activity; on failure it only
                            // dismisses the dialog and leaves this screen open for another try.
                            if (code == 0) {
                                wangxiaoDialog.dismiss();
                                AppManager.getInstance().finishAllActivity();
                            } else {
                                wangxiaoDialog.dismiss();
                            }
                        }
                    });
                    wangxiaoDialog.show();
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                ToastUtils.show(ChangePwdActivity.this, "udatePwd error: " + statusCode + " _ " + throwable.getMessage());
            }
        });

    }

    /**
     * Returns false at the first failing check, after showing a toast. Tools.isPwd decides whether
     * the first entry is acceptable, and both entries are trimmed before comparing, so "abc " and
     * "abc" count as equal.
     */
    private boolean checkParams() {
        String pwd = mNewPwd.getText().toString().trim();
        String pwd2 = mNewPwd2.getText().toString().trim();
        if (!Tools.isPwd(pwd)) {
            ToastUtils.show(ChangePwdActivity.this, getString(R.string.new_pwd_empty));
            return false;
        } else if (!pwd.equals(pwd2)) {
            ToastUtils.show(ChangePwdActivity.this, getString(R.string.pwd_length));
            return false;
        }
        return true;
    }
}
