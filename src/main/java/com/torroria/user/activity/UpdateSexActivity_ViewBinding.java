/*
 * Connects UpdateSexActivity to its layout. The constructor finds the two check boxes by id,
 * stores them in mMan and mWoman, and routes their clicks to chooseMan and chooseWoman through
 * Butter Knife's debouncing listener. unbind reverses all of this and can run only once per
 * binding.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class UpdateSexActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private UpdateSexActivity target;

  private View mManView;

  private View mWomanView;

  public UpdateSexActivity_ViewBinding(UpdateSexActivity target) {
    // Uses the activity window's decor view as the root, so the ids are searched in the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateSexActivity_ViewBinding(final UpdateSexActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is not in the layout, instead of
    // leaving a null field.
    view = Utils.findRequiredView(source, R.id.id_man, "field 'mMan' and method 'chooseMan'");
    target.mMan = Utils.castView(view, R.id.id_man, "field 'mMan'", CheckBox.class);
    // The view is kept here so unbind can remove its listener.
    mManView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseMan();
      }
    });
    view = Utils.findRequiredView(source, R.id.id_woman, "field 'mWoman' and method 'chooseWoman'");
    target.mWoman = Utils.castView(view, R.id.id_woman, "field 'mWoman'", CheckBox.class);
    mWomanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseWoman();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateSexActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMan = null;
    target.mWoman = null;

    // Removing the listeners drops their references to the activity, which they hold through
    // target.
    mManView.setOnClickListener(null);
    mManView = null;
    mWomanView.setOnClickListener(null);
    mWomanView = null;

    super.unbind();
  }
}
