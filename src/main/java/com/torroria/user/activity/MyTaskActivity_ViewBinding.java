/*
 * Connects MyTaskActivity's two tab buttons to its fields and click handlers, and undoes this in
 * unbind. Each view is looked up by id and must exist; if it is missing or of the wrong class,
 * construction fails with the quoted field and method description. The view is stored in the
 * activity and also kept here so its listener can be cleared later. Clicks go through
 * DebouncingOnClickListener, which filters out rapid repeat clicks.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class MyTaskActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private MyTaskActivity target;

  private View nofinishView;
  private View finishView;

  /**
   * Uses the window's decor view as the search root, so ids anywhere in the activity's layout are
   * found.
   */
  public MyTaskActivity_ViewBinding(MyTaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyTaskActivity_ViewBinding(final MyTaskActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_nofinish, "field 'bt_nofinish' and method 'bt_nofinish'");
    target.bt_nofinish = Utils.castView(view, R.id.bt_nofinish, "field 'bt_nofinish'", Button.class);
    nofinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bt_nofinish();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_finish, "field 'bt_finish' and method 'bt_finish'");
    target.bt_finish = Utils.castView(view, R.id.bt_finish, "field 'bt_finish'", Button.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bt_finish();
      }
    });
  }

  /**
   * Clearing target first makes a second unbind throw. Listeners are removed and fields nulled so
   * the views no longer reach the activity, and the base bindings are cleared last.
   */
  @Override
  public void unbind() {
    MyTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_nofinish = null;
    target.bt_finish = null;

    nofinishView.setOnClickListener(null);
    nofinishView = null;
    finishView.setOnClickListener(null);
    finishView = null;

    super.unbind();
  }
}
