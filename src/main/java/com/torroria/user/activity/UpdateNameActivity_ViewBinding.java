/*
 * Binds the et_name EditText into UpdateNameActivity.mName after the base title bindings, and
 * clears it on unbind before the base unbind runs. The one-argument constructor searches the whole
 * window's decor view. A missing et_name, or a view of another type under that id, throws at bind
 * time.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class UpdateNameActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private UpdateNameActivity target;

  public UpdateNameActivity_ViewBinding(UpdateNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdateNameActivity_ViewBinding(UpdateNameActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mName'", EditText.class);
  }

  @Override
  public void unbind() {
    UpdateNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;

    super.unbind();
  }
}
