/*
 * Binds a NavFragment's three navigation buttons from a root view and sends clicks on two of them
 * to the fragment's onClick. The constructor looks up each button by id, assigns it into the
 * fragment's fields and keeps the clickable views so their listeners can be removed. unbind
 * reverses this once, nulling the fragment fields and detaching both listeners.
 */
package com.torroria.myapplication.nav;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;

public class NavFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings were already released.
   */
  private NavFragment target;

  private View view7f090268;

  private View view7f090269;

  public NavFragment_ViewBinding(final NavFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from source or the view is not a NavigationButton; the quoted
    // text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.nav_item_index, "field 'mNavIndex' and method 'onClick'");
    target.mNavIndex = Utils.castView(view, R.id.nav_item_index, "field 'mNavIndex'", NavigationButton.class);
    view7f090268 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mNavTeacher is bound as a field only; no click listener is attached to it here.
    target.mNavTeacher = Utils.findRequiredViewAsType(source, R.id.nav_item_teacher, "field 'mNavTeacher'", NavigationButton.class);
    view = Utils.findRequiredView(source, R.id.nav_item_me, "field 'mNavMe' and method 'onClick'");
    target.mNavMe = Utils.castView(view, R.id.nav_item_me, "field 'mNavMe'", NavigationButton.class);
    view7f090269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NavFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavIndex = null;
    target.mNavTeacher = null;
    target.mNavMe = null;

    view7f090268.setOnClickListener(null);
    view7f090268 = null;
    view7f090269.setOnClickListener(null);
    view7f090269 = null;
  }
}
