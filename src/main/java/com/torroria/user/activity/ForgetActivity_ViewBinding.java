/*
 * Extends the base title bindings for ForgetActivity. Five EditText fields are assigned by id, and
 * three views get listeners that call the back, send-code and submit handlers. The click views are
 * held in fields so unbind can detach them, and unbind clears this class's fields before handing
 * over to the base unbind.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class ForgetActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private ForgetActivity target;

  private View view7f09037e;

  private View view7f090124;

  private View view7f09006c;

  public ForgetActivity_ViewBinding(ForgetActivity target) {
    // The one-argument form binds against the window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ForgetActivity_ViewBinding(final ForgetActivity target, View source) {
    // The base bindings are made first, so a missing base view fails before any field here is set.
    super(target, source);

    this.target = target;

    View view;
    target.mCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mCode'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhone'", EditText.class);
    target.mFcode = Utils.findRequiredViewAsType(source, R.id.et_fcode, "field 'mFcode'", EditText.class);
    target.mPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mPwd'", EditText.class);
    target.mRespwd = Utils.findRequiredViewAsType(source, R.id.et_respwd, "field 'mRespwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_back_login, "method 'onClickLoginBack'");
    view7f09037e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoginBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_send_code, "method 'setCode'");
    view7f090124 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_login_submit, "method 'onClickLoginSubmit'");
    view7f09006c = view;
    // The debouncing listener ignores taps until its posted re-enable runs, so a burst of taps on
    // submit does not call onClickLoginSubmit repeatedly within that window.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoginSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    ForgetActivity target = this.target;
    // A second unbind throws here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCode = null;
    target.mPhone = null;
    target.mFcode = null;
    target.mPwd = null;
    target.mRespwd = null;

    view7f09037e.setOnClickListener(null);
    view7f09037e = null;
    view7f090124.setOnClickListener(null);
    view7f090124 = null;
    view7f09006c.setOnClickListener(null);
    view7f09006c = null;

    super.unbind();
  }
}
