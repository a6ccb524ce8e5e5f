/*
 * Connects a UserInfoFragment to its layout. Four display views are looked up by id and assigned
 * into the fragment. Five clickable rows get listeners that call the matching handler method, and
 * each of those rows is also kept in a field so unbind can detach its listener after the
 * fragment's fields are cleared. unbind may run once; a second call throws.
 */
package com.torroria.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.widget.TitleBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  private View view7f090309;

  private View view7f090261;

  private View view7f090264;

  private View view7f090263;

  private View view7f090265;

  public UserInfoFragment_ViewBinding(final UserInfoFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view is not the given class, so a
    // layout missing any of these ids fails here at bind time instead of later.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.me_title_bar, "field 'mTitleBar'", TitleBar.class);
    target.portrait = Utils.findRequiredViewAsType(source, R.id.ci_portrait, "field 'portrait'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.ni, "field 'name'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting, "method 'setting'");
    view7f090309 = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so one
    // burst of taps does not call setting() several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setting();
      }
    });
    view = Utils.findRequiredView(source, R.id.mycourse, "method 'myCourse'");
    view7f090261 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myCourse();
      }
    });
    view = Utils.findRequiredView(source, R.id.mytask, "method 'mytask'");
    view7f090264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mytask();
      }
    });
    view = Utils.findRequiredView(source, R.id.myquestion, "method 'question'");
    view7f090263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.question();
      }
    });
    view = Utils.findRequiredView(source, R.id.myupdate, "method 'myupdate'");
    view7f090265 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myupdate();
      }
    });
  }

  @Override
  public void unbind() {
    UserInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields below, so any later unbind call fails at the null check
    // above.
    this.target = null;

    target.mTitleBar = null;
    target.portrait = null;
    target.name = null;
    target.phone = null;

    // Removing the listeners drops their hold on the fragment, since each anonymous listener
    // captures target.
    view7f090309.setOnClickListener(null);
    view7f090309 = null;
    view7f090261.setOnClickListener(null);
    view7f090261 = null;
    view7f090264.setOnClickListener(null);
    view7f090264 = null;
    view7f090263.setOnClickListener(null);
    view7f090263 = null;
    view7f090265.setOnClickListener(null);
    view7f090265 = null;
  }
}
