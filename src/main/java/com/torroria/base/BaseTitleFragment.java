package com.torroria.base;

import android.view.View;

import com.torroria.widget.TitleBar;

/**
 * A fragment with its own title bar (nav_title_bar in its layout).
 */
public abstract class BaseTitleFragment extends BaseFragment {
    protected TitleBar mTitleBar;

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mTitleBar.setTitle(getTitleRes());
    }

    protected abstract int getTitleRes();
}
