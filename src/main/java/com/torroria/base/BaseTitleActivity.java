/*
 * Puts every screen under a shared title bar. activity_base_title is the content view, the
 * subclass layout from getContentLayoutId is inflated into its lay_content stub, and initWidget
 * sets up the bar from the title, icon and listener hooks.
 */
package com.torroria.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import butterknife.BindView;

import com.torroria.R;
import com.torroria.widget.TitleBar;

/**
 * 有统一标题
 */

public abstract class BaseTitleActivity<T> extends BaseActivity {
    /**
     * Filled by BaseTitleActivity_ViewBinding and looked up again in initWidget.
     */
    @BindView(R.id.nav_title_bar)
    protected TitleBar mTitleBar;

    @Override
    protected int getContentView() {
        return R.layout.activity_base_title;
    }

    @Override
    protected void onBindViewBefore() {
        // The stub is replaced by the subclass layout here, so ids in that layout exist only after
        // this runs; inflating the same stub a second time throws.
        ViewStub stub = findViewById(R.id.lay_content);
        stub.setLayoutResource(getContentLayoutId());
        stub.inflate();
    }

    @Override
    protected boolean initBundle(Bundle bundle) {
        return super.initBundle(bundle);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleBar = (TitleBar) findViewById(R.id.nav_title_bar);
        // The icons default to 0 and the right listener to null, so subclasses override only what
        // they show; the default left action closes the activity.
        mTitleBar.setTitle(getTitleRes());
        mTitleBar.setLeftIcon(getLeftIconRes());
        mTitleBar.setRightIcon(getRightIconRes());
        mTitleBar.setLeftIconOnClickListener(getLeftIconClickListener());
        mTitleBar.setRightIconOnClickListener(getRightIconClickListener());
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * 返回界面布局id
     */
    protected abstract int getContentLayoutId();

    protected abstract int getTitleRes();

    protected int getLeftIconRes() {
        return 0;
    }

    protected int getRightIconRes() {
        return 0;
    }

    /**
     * 为nav_left_icon设置监听
     */
    protected View.OnClickListener getLeftIconClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    /**
     * 为nav_right_icon设置监听
     */
    protected View.OnClickListener getRightIconClickListener() {
        return null;
    }
}
