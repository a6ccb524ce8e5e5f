/*
 * Shows the timetable for one day. The "date" Intent extra goes into the title bar and is handed,
 * as a fragment argument, to a CourseFragment that is placed in the fag_conment container and
 * loads the list. The back icon closes the screen. The base detail activity delivers a Result<Map>
 * to setData, which dismisses any open dialog and shows the server message as a toast for codes
 * other than "100".
 */
package com.torroria.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.result.Result;
import com.torroria.widget.SimplexToast;

import java.util.Map;

/**
 * 课程列表
 */
public class CourseDetailActivity extends BaseDetailActivity<Map> {
    private static final int REQUEST_CODE_FORGETPWD = 0x01;
    private static final int REQUEST_CODE_REGISTER = 0x02;
    private Dialog dialog;
    @Override
    protected java.lang.reflect.Type getType() {
        // The anonymous TypeToken subclass keeps the full generic type Result<Map> at runtime,
        // which a plain class literal would lose.
        return new TypeToken<Result<Map>>(){}.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_every_course;
    }

    String title;

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_left_icon)
    ImageView iv_left_icon;

    @OnClick(R.id.iv_left_icon)
    void iv_left_icon(){ finish();}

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
        // The title is the date extra followed by a fixed suffix.
        tv_title.setText(getIntent().getStringExtra("date")+"\u8bfe\u8868");
        Fragment fragmen = new CourseFragment();
        FragmentManager fmanger = getSupportFragmentManager();
        String str =  getIntent().getStringExtra("date");
        // CourseFragment reads the day from this bundle in its own initBundle, so the key must
        // stay "date" on both sides. The arguments are set before commit so they already exist
        // when the fragment starts.
        Bundle bundle = new Bundle();// 需要传递的内容
        //封装内容
        bundle.putString( "date",str);
        //并将其设置到fragmen中
        FragmentTransaction transaction = fmanger.beginTransaction();
        fragmen.setArguments(bundle);
        transaction.replace(R.id.fag_conment, fragmen);//用目标fragment替换该id的容器
        transaction.commit();
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    public static void show(Context context) {

        Intent intent = new Intent(context, CourseDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setData(final Result<Map> result) {
        // Any open dialog is closed first. A code other than "100" shows the server's msg as a
        // toast, and "100" leaves the screen as it is.
        if (dialog!=null ){dialog.dismiss();}
        if ("100".equals(result.getCode())){

        }else{
            SimplexToast.show(getApplicationContext(), result.getMsg());
        }
    }
}
