/*
 * Binds BaseViewPagerFragment's tab bar and view pager, on top of the title bar that the parent
 * binding handles. Construction binds the parent's field first and then these two. unbind clears
 * them in reverse order, and a second call throws.
 */
package com.torroria.base;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.torroria.R;

public class BaseViewPagerFragment_ViewBinding extends BaseTitleFragment_ViewBinding {
    private BaseViewPagerFragment target;

    public BaseViewPagerFragment_ViewBinding(BaseViewPagerFragment target, View source) {
        // The parent binding fills mTitleBar from the same source view before the tab bar and
        // pager are looked up.
        super(target, source);
        this.target = target;

        target.mTabNav = Utils.findRequiredViewAsType(source, R.id.tab_nav, "field 'mTabNav'", TabLayout.class);
        target.mBaseViewPager = Utils.findRequiredViewAsType(source, R.id.base_viewPager, "field 'mBaseViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        BaseViewPagerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Own fields are cleared before super.unbind, which then clears mTitleBar and nulls the
        // parent's separate target.
        target.mTabNav = null;
        target.mBaseViewPager = null;

        super.unbind();
    }
}
