/*
 * A profile screen that draws every field from the user cached by AccountHelper and sends three
 * kinds of request through the one mHandler: profile read, birthday update and log-out. The
 * request field records which was sent last. setData uses it either to clear the cache and restart
 * at login, or to merge the reply's fields into the cached user, store it, broadcast the change
 * and redraw.
 */
package com.torroria.user.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.Result;
import com.torroria.user.AccountHelper;
import com.torroria.user.bean.Pic;
import com.torroria.user.bean.User;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Settings: the logged-in student's portrait, name, phone, sex and birthday. Name and sex open
 * their edit screens, the birthday its date picker (the choice is saved at once), the account row
 * the switch screen; the button logs out. Pull to refresh reads the profile again.
 */
public class SettingActivity extends BaseDetailActivity<Map> implements SwipeRefreshLayout.OnRefreshListener {
    private static final int REQUEST_NAME = 3;
    private static final int REQUEST_SEX = 4;
    private static final int REQUEST_SWITCH = 19;
    /** What the pending request was, for setData: the profile, a birthday change or the log-out. */
    private static final int INFO = 0, BIRTHDAY = 1, EXIT = 2;

    CircleImageView mTx;
    TextView mName;
    TextView mPhone;
    TextView mSex;
    TextView mBirth;
    DatePicker datePicker;
    TextView curAccount;
    SwipeRefreshLayout mMainRefresh;
    /**
     * request() sets this before each call, and each reply is read according to the last request
     * sent.
     */
    private int request = INFO;

    @Override
    protected Type getType() {
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_setting;
    }

    @Override
    protected int getTitleRes() {
        return R.string.me_setting;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mMainRefresh.setOnRefreshListener(this);
        // The picker stays hidden until birth opens it.
        datePicker.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        showUser();
    }

    private void showUser() {
        User user = AccountHelper.getUser();
        // With no avatar URL, the bundled default picture is shown.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(this).load(user.getAvatar()).into(mTx);
        } else {
            mTx.setImageResource(R.mipmap.davatar);
        }
        mName.setText(user.getName());
        mPhone.setText(user.getMobile());
        // Sex 1 shows 男; every other value, including 0 for an unset field, shows 女.
        mSex.setText(user.getSex() == 1 ? "男" : "女");
        mBirth.setText(user.getBirthday());
        curAccount.setText(user.getName());
    }

    @Override
    public void onRefresh() {
        request(INFO, new Params());
        // The spinner stops as soon as the request is sent, not when the reply arrives.
        mMainRefresh.setRefreshing(false);
    }

    private void request(int what, Params params) {
        request = what;
        try {
            if (what == EXIT) {
                YuanbaoApi.exit(params, mHandler);
            } else if (what == BIRTHDAY) {
                YuanbaoApi.updateMessage(params, mHandler);
            } else {
                YuanbaoApi.info(params, mHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void ci_portrait() {
        Pic pic = new Pic();
        // The portrait screen gets the cached avatar URL wrapped in a Serializable Pic.
        pic.setPic(AccountHelper.getUser().getAvatar());
        startActivity(new Intent(this, BigPictureActivity.class).putExtra("pic", pic));
    }

    /** Opens the date picker on the current birthday; a chosen date is saved at once. */
    void birth() {
        Calendar c = Calendar.getInstance();
        String birthday = AccountHelper.getUser().getBirthday();
        // Only a yyyy-M-d style value is parsed: "2010-3-7" sets 7 March 2010, with the month
        // lowered by one because Calendar counts months from 0. Anything else, or null, leaves
        // today's date.
        if (birthday != null && birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] p = birthday.split("-");
            c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        }
        datePicker.setVisibility(View.VISIBLE);
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    datePicker.setVisibility(View.GONE);
                    Params params = new Params();
                    params.put("birthday", String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, day));
                    request(BIRTHDAY, params);
                });
    }

    /** Log out. */
    void onClickLoginSubmit() {
        request(EXIT, new Params());
    }

    void name() {
        startActivityForResult(new Intent(this, UpdateNameActivity.class)
                .putExtra("name", AccountHelper.getUser().getName()), REQUEST_NAME);
    }

    void sex() {
        // The sex screen gets the label shown on screen, not the numeric code.
        startActivityForResult(new Intent(this, UpdateSexActivity.class)
                .putExtra("sex", mSex.getText().toString()), REQUEST_SEX);
    }

    void qiehuan() {
        startActivityForResult(new Intent(this, SwitchActivity.class), REQUEST_SWITCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code equal to any of the three request codes redraws the profile from the
        // cache.
        if (resultCode == REQUEST_NAME || resultCode == REQUEST_SEX || resultCode == REQUEST_SWITCH) {
            showUser();
        }
    }

    @Override
    protected void setData(Result<Map> result) {
        if (!"100".equals(result.getCode())) {
            SimplexToast.show(getApplicationContext(), result.getMsg());
            return;
        }
        if (request == EXIT) {
            // An empty User replaces the cached one, so getUser afterwards has no token.
            AccountHelper.updateUserCache(new User());
            // NEW_TASK with CLEAR_TASK drops every activity of the task, so pressing back from
            // login does not return here.
            startActivity(new Intent(this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        Map map = result.getData();
        User user = AccountHelper.getUser();
        // Only keys present in the reply overwrite the cached user; absent keys keep their old
        // values.
        if (map.get("name") != null) {
            user.setName(map.get("name").toString());
        }
        if (map.get("avatar") != null) {
            user.setAvatar(map.get("avatar").toString());
        }
        if (map.get("sex") != null && !"".equals(map.get("sex"))) {
            // Gson reads JSON numbers into a Map as Double, so the value arrives as, for example,
            // "1.0". Parsing it as a double and casting gives 1.
            user.setSex((int) Double.parseDouble(map.get("sex").toString()));
        }
        if (map.get("birthday") != null) {
            user.setBirthday(map.get("birthday").toString());
        }
        // Profile replies carry the phone under "phone" and birthday replies under "mobile". An
        // empty value leaves the cached number unchanged.
        Object mobile = map.get(request == INFO ? "phone" : "mobile");
        if (mobile != null && !"".equals(mobile)) {
            user.setMobile(mobile.toString());
        }
        AccountHelper.updateUserCache(user);
        // Sent after the cache is written, so a receiver of this action reads the new user.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("android.intent.action.CART_BROADCAST"));
        showUser();
    }
}
