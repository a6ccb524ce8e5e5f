/*
 * Binds the replay ListView of LookCourseActivity after the base class binds its own title views.
 * unbind nulls that field before calling the base unbind, and throws if called twice.
 */
package com.torroria.myapplication;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class LookCourseActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private LookCourseActivity target;

  public LookCourseActivity_ViewBinding(LookCourseActivity target) {
    // The single-argument constructor binds against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LookCourseActivity_ViewBinding(LookCourseActivity target, View source) {
    super(target, source);

    this.target = target;

    target.shipinList = Utils.findRequiredViewAsType(source, R.id.shipinList, "field 'shipinList'", ListView.class);
  }

  @Override
  public void unbind() {
    LookCourseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shipinList = null;

    super.unbind();
  }
}
