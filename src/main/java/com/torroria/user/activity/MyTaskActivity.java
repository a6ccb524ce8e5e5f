/*
 * Shows a two-tab task list screen that hosts a MyTaskFragment in the fg_task container. Tapping
 * either button restyles the pair and puts a new fragment in the container, passing the list type
 * ("3" or "4") under the "type" argument. The type field remembers the current tab, so
 * onActivityResult can rebuild the same list when a child screen returns result code 102.
 * Responses are typed as Result<Map> through getType and handed to setData, which shows the
 * message as a toast whenever the code is not "100".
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
import com.torroria.user.fragment.MyTaskFragment;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;
import java.util.Map;

public class MyTaskActivity extends BaseDetailActivity<Map> {


    @BindView(R.id.bt_nofinish)
    Button bt_nofinish;
    @BindView(R.id.bt_finish)
    Button bt_finish;
    private Dialog dialog;
    /**
     * initData and both button handlers write this before each fragment swap, and onActivityResult
     * reads it back, so a reload keeps the tab last chosen.
     */
    private String type = "3";//3 待审批列表 4 已审批列表

    /**
     * The anonymous TypeToken subclass keeps the full generic type Result<Map>, which erasure
     * would drop from a plain Result.class.
     */
    @Override
    protected Type getType() {
        return new TypeToken<Result<Map>>() {
        }.getType();
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_task;
    }


    /**
     * Returns true whatever the bundle holds, so the screen opens even when started by show with
     * no extras.
     */
    @Override
    protected boolean initBundle(Bundle bundle) {
        super.initBundle(bundle);
        return true;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
    }

    /**
     * The first load shows the type "3" list, the same fragment bt_nofinish builds. setArguments
     * is called before commit, because arguments have to be in place before the fragment is
     * attached.
     */
    @Override
    protected void initData() {
        super.initData();
        Fragment fragmen = new MyTaskFragment();
        Bundle bundle = new Bundle();
        type = "3";
        bundle.putString("type", type);
        FragmentManager fmanger = getSupportFragmentManager();
        FragmentTransaction transaction = fmanger.beginTransaction();
        fragmen.setArguments(bundle);
        // replace removes whatever fragment is in fg_task, so only one list shows at a time.
        // Nothing is added to the back stack, so Back leaves the screen instead of stepping
        // through earlier tabs.
        transaction.replace(R.id.fg_task, fragmen);
        transaction.commit();
    }

    @Override
    protected int getTitleRes() {
        return R.string.task_list;
    }


    /**
     * Highlights the left button with white text and greys the right one, then swaps in a fragment
     * for type "3". A new fragment instance replaces the current one even if this tab is already
     * showing.
     */
    @OnClick(R.id.bt_nofinish)
    void bt_nofinish() {
        bt_nofinish.setBackground(getResources().getDrawable(R.drawable.bg_task_finish_left));
        bt_nofinish.setTextColor(getResources().getColor(R.color.white));
        bt_finish.setBackground(getResources().getDrawable(R.drawable.bg_task_finish));
        bt_finish.setTextColor(getResources().getColor(R.color.main_gray));
        Fragment fragmen = new MyTaskFragment();
        Bundle bundle = new Bundle();
        type = "3";
        bundle.putString("type", type);
        FragmentManager fmanger = getSupportFragmentManager();
        FragmentTransaction transaction = fmanger.beginTransaction();
        fragmen.setArguments(bundle);
        transaction.replace(R.id.fg_task, fragmen);
        transaction.commit();
    }

    /**
     * Mirrors bt_nofinish: the right button is highlighted, the left is greyed, and the new
     * fragment gets type "4".
     */
    @OnClick(R.id.bt_finish)
    void bt_finish() {
        bt_nofinish.setBackground(getResources().getDrawable(R.drawable.bg_task_nofinish));
        bt_nofinish.setTextColor(getResources().getColor(R.color.main_gray));
        bt_finish.setBackground(getResources().getDrawable(R.drawable.bg_task_finish_right));
        bt_finish.setTextColor(getResources().getColor(R.color.white));
        Fragment fragmen = new MyTaskFragment();
        Bundle bundle = new Bundle();
        type = "4";
        bundle.putString("type", type);
        FragmentManager fmanger = getSupportFragmentManager();
        FragmentTransaction transaction = fmanger.beginTransaction();
        fragmen.setArguments(bundle);
        transaction.replace(R.id.fg_task, fragmen);
        transaction.commit();
    }

    /**
     * Starts this screen with no extras, so initData's defaults decide the first list shown.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MyTaskActivity.class);
        context.startActivity(intent);
    }

    /**
     * requestCode is ignored. Any result code of 102 rebuilds the fragment for the tab stored in
     * type, for example "4" if the finished tab was last tapped. Other codes leave the current
     * list in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 102) {
            Fragment fragmen = new MyTaskFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            FragmentManager fmanger = getSupportFragmentManager();
            FragmentTransaction transaction = fmanger.beginTransaction();
            fragmen.setArguments(bundle);
            transaction.replace(R.id.fg_task, fragmen);
            transaction.commit();
        }
    }

    /**
     * Only the code "100" counts as success. Any other code, for example "101", toasts that
     * result's msg. The dialog is dismissed first, if one is set.
     */
    @Override
    protected void setData(Result<Map> result) {
        if (dialog != null)
            dialog.dismiss();
        if (!"100".equals(result.getCode())) {
            SimplexToast.show(getApplicationContext(), result.getMsg());
        }

    }


}
