/*
 * ButterKnife binding for MyCourseActivity. Each of the two tab buttons is found once, cast to
 * Button and stored in the activity's field, and given a click listener that calls the method of
 * the same name. unbind nulls the fields and listeners, and a second call throws.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class MyCourseActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private MyCourseActivity target;

  private View btNofinishView;
  private View btFinishView;

  public MyCourseActivity_ViewBinding(MyCourseActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  public MyCourseActivity_ViewBinding(final MyCourseActivity target, View source) {
    super(target, source);

    this.target = target;

    View view = Utils.findRequiredView(source, R.id.bt_nofinish, "field 'bt_nofinish' and method 'bt_nofinish'");
    // castView throws if the found view is not a Button.
    target.bt_nofinish = Utils.castView(view, R.id.bt_nofinish, "field 'bt_nofinish'", Button.class);
    btNofinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.bt_nofinish();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_finish, "field 'bt_finish' and method 'bt_finish'");
    target.bt_finish = Utils.castView(view, R.id.bt_finish, "field 'bt_finish'", Button.class);
    btFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.bt_finish();
      }
    });
  }

  @Override
  public void unbind() {
    MyCourseActivity target = this.target;
    // Clearing target first makes a repeat unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_nofinish = null;
    target.bt_finish = null;

    btNofinishView.setOnClickListener(null);
    btNofinishView = null;
    btFinishView.setOnClickListener(null);
    btFinishView = null;

    super.unbind();
  }
}
