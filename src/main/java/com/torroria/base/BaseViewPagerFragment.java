package com.torroria.base;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torroria.R;

/**
 * A titled fragment with tabs over a ViewPager; the tabs follow the pager's pages.
 */
public abstract class BaseViewPagerFragment extends BaseTitleFragment {
    protected TabLayout mTabNav;
    protected ViewPager mBaseViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_view_pager;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mTabNav.setupWithViewPager(mBaseViewPager);
    }
}
