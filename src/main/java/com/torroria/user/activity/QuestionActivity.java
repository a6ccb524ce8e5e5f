/*
 * Shows a question list screen by placing a QuestionFragment in the fag_conment container. The
 * left title icon finishes the activity. The right icon opens SaveQuestionActivity for a result
 * with request code 10. When any child returns result code 100, onActivityResult puts in a new
 * QuestionFragment so the list is shown again. Responses are typed as Result<Map> and passed to
 * setData, which only dismisses the dialog if one is set.
 */
package com.torroria.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.result.Result;
import com.torroria.user.fragment.QuestionFragment;

import java.lang.reflect.Type;
import java.util.Map;

public class QuestionActivity extends BaseDetailActivity<Map> {


    private Dialog dialog;

    @Override
    protected Type getType() {
        return new TypeToken<Result<Map>>() {

        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_questionlist;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.selector_nav_back_light;
    }

    /**
     * A new listener is returned on each call. finish closes this screen without setting a result.
     */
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
        return R.drawable.selector_question_btn;
    }

    /**
     * Request code 10 is passed, but onActivityResult checks only the result code.
     */
    @Override
    protected View.OnClickListener getRightIconClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SaveQuestionActivity.class);
                startActivityForResult(intent, 10);
            }
        };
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

    /**
     * The fragment gets no arguments. replace removes any fragment already in fag_conment, and
     * nothing goes on the back stack.
     */
    @Override
    protected void initData() {
        super.initData();
        Fragment fragmen = new QuestionFragment();
        FragmentManager fmanger = getSupportFragmentManager();
        FragmentTransaction transaction = fmanger.beginTransaction();
        transaction.replace(R.id.fag_conment, fragmen);
        transaction.commit();
    }

    @Override
    protected int getTitleRes() {
        return R.string.me_question;
    }


    public static void show(Context context) {
        Intent intent = new Intent(context, QuestionActivity.class);
        context.startActivity(intent);
    }

    /**
     * Result code 100 from any request, including the save screen started with 10, swaps in a new
     * QuestionFragment. Any other code keeps the current list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            Fragment fragmen = new QuestionFragment();
            FragmentManager fmanger = getSupportFragmentManager();
            FragmentTransaction transaction = fmanger.beginTransaction();
            transaction.replace(R.id.fag_conment, fragmen);
            transaction.commit();
        }
    }

    /**
     * Unlike the task screen, this one never shows a failing code to the user. It only dismisses a
     * dialog if one exists.
     */
    @Override
    protected void setData(Result<Map> result) {
        if (dialog != null)
            dialog.dismiss();

    }


}
