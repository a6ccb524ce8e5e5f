/*
 * Lets the user pick one of two sexes with a pair of check boxes and send the choice to the
 * server. initData reads the current value from the "sex" intent extra and checks one box. The
 * click handlers keep the sex field and the boxes in step, and the right title icon posts that
 * field through YuanbaoApi.updateMessage with the base class's mHandler. setData handles a
 * Result<Map> of the type getType declares: code "100" rebuilds the cached User and closes with
 * result code 4, code "350" opens LoginActivity, and any other code shows the server message.
 * onActivityResult closes the screen once that login comes back with RESULT_OK.
 */
package com.torroria.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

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

public class UpdateSexActivity extends BaseDetailActivity<Map> {

    @BindView(R.id.id_man)
    CheckBox mMan;
    @BindView(R.id.id_woman)
    CheckBox mWoman;
    /**
     * Request code for the LoginActivity launch in setData; onActivityResult closes this screen
     * when that launch returns RESULT_OK.
     */
    private static final int REQUEST_CODE_FORGETPWD = 0x0001;
    private static final int REQUEST_CODE_REGISTER = 0x0002;
    private Dialog dialog;
    /**
     * 1 goes with the man box checked and 2 with the woman box; this is the value the right icon
     * sends.
     */
    int  sex;
    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass keeps the full generic type Result<Map> at runtime, so
        // the reply's data can be parsed as a Map.
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_sex;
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
        // Any other extra, including a missing one as when started through show, falls into the
        // else branch and selects 2.
        String name=getIntent().getStringExtra("sex");
        if ("男".equals(name)){
            sex =1;
            mMan.setChecked(true);
            mWoman.setChecked(false);
        }else {
            sex =2;
            mMan.setChecked(false);
            mWoman.setChecked(true);
        }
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
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Only the sex field is sent; if starting the request throws, the error is just
                // printed and the screen stays open.
                Params params = new Params();
                params.put("sex",sex);
                try {
                    YuanbaoApi.updateMessage(params, mHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }
    @OnClick(R.id.id_man)
    void chooseMan(){
        // Both boxes are set explicitly so they act like radio buttons; a click on the box that is
        // already checked toggles it off, and this line checks it again.
        sex =1;
        mMan.setChecked(true);
        mWoman.setChecked(false);
    }
    @OnClick(R.id.id_woman)
    void chooseWoman(){
        sex =2;
        mMan.setChecked(false);
        mWoman.setChecked(true);
    }
    public static void show(Context context){
        Intent intent = new Intent(context, UpdateSexActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FORGETPWD && resultCode == RESULT_OK) {
            finish();
        }
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            // Closes only when the isAccount extra is missing or empty; otherwise the screen stays
            // open.
            String isAccount = data.getStringExtra("isAccount");
            if (TextUtils.isEmpty(isAccount))
                finish();
        }
    }
    @Override
    protected void setData(Result<Map> result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if ("100".equals(result.getCode())) {
            Map map = result.getData();
            // The new User starts with the cached token, so the token is kept when the reply has
            // none; each other field is set only when the reply has a non-empty value.
            User user = new User();
            user.setToken(AccountHelper.getUser().getToken());
            if (map.get("id")!=null && !"".equals(map.get("id"))) {
                // Numbers in a raw Gson Map arrive as Double, so 12 prints as "12.0" and 10000000
                // as "1.0E7". Parsing as a double gives the whole number.
                if (map.get("id").toString().contains(".")) {
                    user.setId((int) Double.parseDouble(map.get("id").toString()));
                }else {
                    user.setId(Integer.parseInt(map.get("id").toString()));
                }
            }
            if (map.get("token")!=null && map.get("token")!="") {
                user.setToken(map.get("token").toString());
            }
            if (map.get("name")!=null && map.get("name")!="") {
                user.setName(map.get("name").toString());
            }
            if (map.get("avatar")!=null && map.get("avatar")!="") {
                user.setAvatar(map.get("avatar").toString());
            }
            if (map.get("sex")!=null && !"".equals(map.get("sex"))) {
                // For sex and schoolid, a number that Gson read as a Double prints as, for
                // example, "2.0"; cutting off the last two characters leaves "2" for
                // Integer.parseInt.
                if (map.get("sex").toString().contains(".")) {
                    String id = map.get("sex").toString();
                    id = id.substring(0, map.get("sex").toString().length()-2);
                    user.setSex(Integer.parseInt(id));
                } else {
                    user.setSex(Integer.parseInt(map.get("sex").toString()));
                }
            }
            if (map.get("birthday")!=null && map.get("birthday")!="") {
                user.setBirthday(map.get("birthday").toString());
            }
            if (map.get("mobile")!=null && map.get("mobile")!="") {
                user.setMobile(map.get("mobile").toString());
            }
            if (map.get("schoolid")!=null && !"".equals(map.get("schoolid"))) {
                // Same trimming as for sex, for example "15.0" becomes "15".
                if (map.get("schoolid").toString().contains(".")) {
                    String id = map.get("schoolid").toString();
                    id = id.substring(0, map.get("schoolid").toString().length()-2);
                    user.setSchoolid(Integer.parseInt(id));
                } else {
                    user.setSchoolid(Integer.parseInt(map.get("schoolid").toString()));
                }
            }
            // The User handed to the cache has only the fields found in the reply plus the old
            // token.
            AccountHelper.updateUserCache(user);
            // Returns result code 4 and the original intent to a caller that started this screen
            // for a result.
            setResult(4, getIntent());
            finish();
        }else if ("350".equals(result.getCode())){
            Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_FORGETPWD);
        }else {
            SimplexToast.show(getApplicationContext(), result.getMsg());
        }
    }
}
