/*
 * Binds CourseDetailActivity's views by id: it finds tv_title and iv_left_icon in the given root,
 * the window's decor view by default. Debounced clicks on the left icon go to the activity's
 * iv_left_icon method. unbind clears these fields and the click listener, then the base class's
 * bindings; a second unbind throws.
 */
package com.torroria.myapplication;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class CourseDetailActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private CourseDetailActivity target;

  private View leftIconView;

  public CourseDetailActivity_ViewBinding(CourseDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CourseDetailActivity_ViewBinding(final CourseDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // findRequiredView throws, naming this description, if the id is not in the layout.
    view = Utils.findRequiredView(source, R.id.iv_left_icon, "field 'iv_left_icon' and method 'iv_left_icon'");
    target.iv_left_icon = Utils.castView(view, R.id.iv_left_icon, "field 'iv_left_icon'", ImageView.class);
    // The view is kept so unbind can remove its click listener.
    leftIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.iv_left_icon();
      }
    });
  }

  @Override
  public void unbind() {
    CourseDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.iv_left_icon = null;

    leftIconView.setOnClickListener(null);
    leftIconView = null;

    super.unbind();
  }
}
