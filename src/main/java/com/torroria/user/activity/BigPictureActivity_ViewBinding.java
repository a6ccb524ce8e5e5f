/*
 * Binds BigPictureActivity's large_image on top of the base title bindings and clears it again in
 * unbind.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class BigPictureActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private BigPictureActivity target;

  public BigPictureActivity_ViewBinding(BigPictureActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set or the
    // lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public BigPictureActivity_ViewBinding(BigPictureActivity target, View source) {
    super(target, source);

    this.target = target;

    target.large_image = Utils.findRequiredViewAsType(source, R.id.large_image, "field 'large_image'", ImageView.class);
  }

  @Override
  public void unbind() {
    BigPictureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.large_image = null;

    // The base unbind runs last, after this class has dropped its own target and field.
    super.unbind();
  }
}
