/*
 * Shows one image full screen with the title bar hidden. initWidget reads a serialized Pic from
 * the pic intent extra and loads its picture into large_image with Glide; without that extra the
 * view is left empty. Results from child screens started with request codes 1 or 2 can finish the
 * activity, and setData shows the server message for any code other than 100.
 */
package com.torroria.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.base.BaseSendActivity;
import com.torroria.common.result.Result;
import com.torroria.common.result.SendResult;
import com.torroria.user.bean.Pic;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.Map;

public class BigPictureActivity extends BaseSendActivity<Map> {
    private static final int REQUEST_CODE_FORGETPWD = 1;
    private static final int REQUEST_CODE_REGISTER = 2;
    @BindView(R.id.large_image)
    ImageView large_image;
    private Dialog dialog;

    /**
     * Gson type token for Result<Map>, matching the Map type argument given to the base class.
     */
    @Override
    protected Type getType (){
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId () {
        return R.layout.activity_big_picture;
    }

    @Override
    protected boolean initBundle (Bundle bundle) {
        super.initBundle(bundle);
        return true;
    }

    @Override
    protected void initWidget () {
        super.initWidget();
        mTitleBar.setVisibility(View.GONE);

        Pic pic = (Pic) getIntent().getSerializableExtra("pic");
        if (pic != null) {
            Glide.with(getApplicationContext()).load(pic.getPic()).into(large_image);
        }
    }

    @Override
    protected void initData () {
        super.initData();
    }

    @Override
    protected int getTitleRes () {
        return R.string.main_login_user;
    }

    public static void show (Context context) {
        Intent intent = new Intent(context, BigPictureActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK closes this screen. Request code 2 with RESULT_OK closes
        // it only when the isAccount extra is missing or empty, since TextUtils.isEmpty treats
        // null as empty.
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

    @Override
    protected void setData (SendResult<Map> result) {

        if (dialog!=null){
            dialog.dismiss();
        }

        // Code 100 shows nothing; any other code shows the server's msg as a toast.
        if (!"100".equals(result.getCode())) {
            SimplexToast.show(getApplicationContext(), result.getMsg());
        }

    }

}
