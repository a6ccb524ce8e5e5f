/*
 * Binds and unbinds the title bar field of BaseTitleActivity by its view id, using ButterKnife's
 * lookup helper.
 */
package com.torroria.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.widget.TitleBar;

public class BaseTitleActivity_ViewBinding implements Unbinder {
    private BaseTitleActivity target;

    public BaseTitleActivity_ViewBinding(BaseTitleActivity target) {
        // Without an explicit root, the window's decor view is searched, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public BaseTitleActivity_ViewBinding(BaseTitleActivity target, View source) {
        this.target = target;

        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.nav_title_bar, "field 'mTitleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        BaseTitleActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar = null;
    }
}
