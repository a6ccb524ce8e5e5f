/*
 * Reuses the view pager fragment for detail pages by hiding its title bar once the parent has
 * built the widgets and supplying no title resource.
 */
package com.torroria.base;

import android.view.View;

public abstract class BaseDetailViewPagerFragment extends BaseViewPagerFragment {

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mTitleBar.setVisibility(View.GONE);
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }




}
