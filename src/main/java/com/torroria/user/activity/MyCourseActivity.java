/*
 * Course list screen with two tab buttons. It puts a MyCourseFragment into the fg_course
 * container, passing "type" "1" at start and for the unfinished tab, and "2" for the finished tab.
 * Each tab tap swaps the buttons' highlight drawables and text colors, then replaces the fragment
 * with a new instance. setData only shows the server message when a reply's code is not "100".
 */
package com.torroria.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.result.Result;
import com.torroria.user.fragment.MyCourseFragment;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.Map;

public class MyCourseActivity extends BaseDetailActivity<Map> {
    String title;
    private final static int REQUEST_CODE_FORGETPWD = 1;
    private final static int REQUEST_CODE_REGISTER = 2;

    @BindView(R.id.bt_nofinish)
    Button bt_nofinish;
    @BindView(R.id.bt_finish)
    Button bt_finish;

    private Dialog dialog;

    @Override
    protected Type getType() {
        // The anonymous subclass keeps the generic type Result<Map> for Gson.
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_course;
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
        // The first fragment uses type "1", matching the tab that bt_nofinish highlights.
        Fragment fragmen = new MyCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        FragmentManager fmanger = getSupportFragmentManager();
        FragmentTransaction transaction = fmanger.beginTransaction();
        fragmen.setArguments(bundle);
        // replace removes whatever fragment sits in fg_course, so tab taps never stack fragments.
        transaction.replace(R.id.fg_course, fragmen);
        // commit is asynchronous; the fragment is attached when the transaction runs on the main
        // thread.
        transaction.commit();
    }

    @Override
    protected int getTitleRes() {
        return R.string.cource_list;
    }

    @OnClick(R.id.bt_nofinish)
    void bt_nofinish() {
        // The left button takes the highlighted left drawable and white text, and the right one
        // turns gray.
        bt_nofinish.setBackground(getResources().getDrawable(R.drawable.bg_task_finish_left));
        bt_nofinish.setTextColor(getResources().getColor(R.color.white));
        bt_finish.setBackground(getResources().getDrawable(R.drawable.bg_task_finish));
        bt_finish.setTextColor(getResources().getColor(R.color.main_gray));

        // A new fragment instance is made on each tap, even if this tab is already shown.
        Fragment fragmen = new MyCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        FragmentManager fmanger = getSupportFragmentManager();
        FragmentTransaction transaction = fmanger.beginTransaction();
        fragmen.setArguments(bundle);
        transaction.replace(R.id.fg_course, fragmen);
        transaction.commit();
    }
    @OnClick(R.id.bt_finish)
    void bt_finish() {
        bt_nofinish.setBackground(getResources().getDrawable(R.drawable.bg_task_nofinish));
        bt_nofinish.setTextColor(getResources().getColor(R.color.main_gray));
        bt_finish.setBackground(getResources().getDrawable(R.drawable.bg_task_finish_right));
        bt_finish.setTextColor(getResources().getColor(R.color.white));
        Fragment fragmen = new MyCourseFragment();
        Bundle bundle = new Bundle();
        // Type "2" selects the finished courses' list for the fragment.
        bundle.putString("type", "2");
        FragmentManager fmanger = getSupportFragmentManager();
        FragmentTransaction transaction = fmanger.beginTransaction();
        fragmen.setArguments(bundle);
        transaction.replace(R.id.fg_course, fragmen);
        transaction.commit();
    }


    /**
     * 展示
     *
     * @param context 上下文
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MyCourseActivity.class);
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
