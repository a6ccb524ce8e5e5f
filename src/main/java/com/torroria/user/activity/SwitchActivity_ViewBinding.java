/*
 * Connects `SwitchActivity` to its layout by looking up `curlist` and assigning it, after the base
 * binding has done its own views. The one-argument constructor binds against the activity's decor
 * view. `unbind` clears the field and then the base bindings, and a second call throws.
 */
package com.torroria.user.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;
import com.torroria.util.ListViewForScrollView;

public class SwitchActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private SwitchActivity target;

  public SwitchActivity_ViewBinding(SwitchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SwitchActivity_ViewBinding(SwitchActivity target, View source) {
    super(target, source);

    this.target = target;

    target.curlist = Utils.findRequiredViewAsType(source, R.id.curlist, "field 'curlist'", ListViewForScrollView.class);
  }

  @Override
  public void unbind() {
    SwitchActivity target = this.target;
    // `target` is nulled on the first unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.curlist = null;

    super.unbind();
  }
}
