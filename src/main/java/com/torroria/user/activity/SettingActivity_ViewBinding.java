/*
 * Binds SettingActivity's profile views and click handlers. Six views route clicks to activity
 * methods: the portrait, birth, submit, name, sex and qiehuan views. Of these, only the portrait
 * and birth views are also stored as fields, in mTx and mBirth. Six more views are stored without
 * listeners: the name, phone and sex text, the date picker, the current account text and the swipe
 * refresh layout. All lookups are required, so a missing id or a wrong view class fails at
 * construction. unbind reverses both kinds of binding.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private SettingActivity target;

  private View portraitView;
  private View birthView;
  private View submitView;
  private View nameView;
  private View sexView;
  private View qiehuanView;

  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, so the description names both.
    // castView throws if the view is not a CircleImageView.
    view = Utils.findRequiredView(source, R.id.ci_portrait, "field 'mTx' and method 'ci_portrait'");
    target.mTx = Utils.castView(view, R.id.ci_portrait, "field 'mTx'", CircleImageView.class);
    portraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ci_portrait();
      }
    });
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mName'", TextView.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", TextView.class);
    target.mSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'mSex'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_birth, "field 'mBirth' and method 'birth'");
    target.mBirth = Utils.castView(view, R.id.tv_birth, "field 'mBirth'", TextView.class);
    birthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.birth();
      }
    });
    // Bound as a field only; no listener is attached to it here.
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.datePicker1, "field 'datePicker'", DatePicker.class);
    target.curAccount = Utils.findRequiredViewAsType(source, R.id.cur_account, "field 'curAccount'", TextView.class);
    target.mMainRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mMainRefresh'", SwipeRefreshLayout.class);
    // Here bt_login_submit calls onClickLoginSubmit, while in the two form bindings the same id
    // calls saveQuestion. Which handler runs depends on which activity's layout the id sits in.
    view = Utils.findRequiredView(source, R.id.bt_login_submit, "method 'onClickLoginSubmit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoginSubmit();
      }
    });
    // The click targets name and sex are separate ids from tv_name and tv_sex. Those text views
    // are bound as fields but get no listener, so taps are caught only on these ids.
    view = Utils.findRequiredView(source, R.id.name, "method 'name'");
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.name();
      }
    });
    view = Utils.findRequiredView(source, R.id.sex, "method 'sex'");
    sexView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sex();
      }
    });
    view = Utils.findRequiredView(source, R.id.qiehuan, "method 'qiehuan'");
    qiehuanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qiehuan();
      }
    });
  }

  /**
   * Nulls the eight fields and detaches the six listeners. super.unbind runs last, after this
   * class has released everything it bound.
   */
  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTx = null;
    target.mName = null;
    target.mPhone = null;
    target.mSex = null;
    target.mBirth = null;
    target.datePicker = null;
    target.curAccount = null;
    target.mMainRefresh = null;

    portraitView.setOnClickListener(null);
    portraitView = null;
    birthView.setOnClickListener(null);
    birthView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    sexView.setOnClickListener(null);
    sexView = null;
    qiehuanView.setOnClickListener(null);
    qiehuanView = null;

    super.unbind();
  }
}
