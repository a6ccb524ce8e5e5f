/*
 * Fixes the order in which every screen starts: bundle extras are read first, then the layout is
 * set, the onBindViewBefore hook runs, ButterKnife binds the views, and only then do initWidget
 * and initData run, so both can use bound views.
 */
package com.torroria.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity<T> extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initBundle(getIntent().getExtras());

        setContentView(getContentView());

        onBindViewBefore();
        ButterKnife.bind(this);

        initWidget();
        initData();
    }

    protected void onBindViewBefore() {

    }


    protected boolean initBundle(Bundle bundle) {
        return false;
    }

    protected void initWidget() {

    }

    protected void initData() {

    }

    /**
     * 设置布局ID
     */
    protected abstract int getContentView();

}
