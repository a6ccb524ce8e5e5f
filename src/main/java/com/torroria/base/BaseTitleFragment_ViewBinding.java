/*
 * Binds BaseTitleFragment's title bar from a given root view and clears it again on unbind.
 */
package com.torroria.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.widget.TitleBar;

public class BaseTitleFragment_ViewBinding implements Unbinder {
    private BaseTitleFragment target;

    public BaseTitleFragment_ViewBinding(BaseTitleFragment target, View source) {
        this.target = target;

        // Fails with an exception when nav_title_bar is missing from source or is not a TitleBar.
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.nav_title_bar, "field 'mTitleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        BaseTitleFragment target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar = null;
    }
}
