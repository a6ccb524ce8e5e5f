/*
 * Course detail screen. initData takes the MyCourse and the "type" string from the launching
 * intent and hosts a MyCourseDetailFragment in fg_course, passing the course id and the type as
 * arguments. setData only shows the server message when a reply's code is not "100".
 */
package com.torroria.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.result.Result;
import com.torroria.user.bean.MyCourse;
import com.torroria.user.fragment.MyCourseDetailFragment;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.Map;

public class MyCourseDetailActivity extends BaseDetailActivity<Map> {
    String title;
    private final static int REQUEST_CODE_FORGETPWD = 1;
    private final static int REQUEST_CODE_REGISTER = 2;
    private Dialog dialog;

    @Override
    protected Type getType() {
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_course_detail;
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

        // initData dereferences this without a check, so the starting intent must carry a MyCourse
        // under "mycourse".
        MyCourse myCourse = (com.torroria.user.bean.MyCourse) getIntent().getSerializableExtra("mycourse");
        // May be null, in which case the fragment gets a null "type".
        String type = getIntent().getStringExtra("type");
        Fragment fragmen = new MyCourseDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", myCourse.getId());
        bundle.putString("type", type);
        FragmentManager fmanger = getSupportFragmentManager();
        FragmentTransaction transaction = fmanger.beginTransaction();
        transaction.replace(R.id.fg_course, fragmen);
        // Setting arguments after replace still works, because the transaction only runs after
        // commit.
        fragmen.setArguments(bundle);
        transaction.commit();
    }

    @Override
    protected int getTitleRes() {
        return R.string.cource_detail;
    }


    /**
     * 展示
     *
     * @param context 上下文
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MyCourseDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void setData(Result<Map> response) {
        if (dialog != null)
            dialog.dismiss();
        // On success nothing happens here.
        if (!"100".equals(response.getCode())) {
            SimplexToast.show(getApplicationContext(), response.getMsg());
        }
    }
}
