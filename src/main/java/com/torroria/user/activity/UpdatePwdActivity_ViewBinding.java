/*
 * Binds the three password EditTexts of UpdatePwdActivity and routes clicks on bt_login_submit to
 * onClickLoginSubmit, after the base title bindings. The button is looked up only for its listener
 * and is not stored on the activity, so it is kept here in btLoginSubmitView. unbind clears the
 * three fields, detaches the listener and then runs the base unbind, and it throws if called
 * twice.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class UpdatePwdActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private UpdatePwdActivity target;

  private View btLoginSubmitView;

  public UpdatePwdActivity_ViewBinding(UpdatePwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdatePwdActivity_ViewBinding(final UpdatePwdActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mOldPwd = Utils.findRequiredViewAsType(source, R.id.et_oldpwd, "field 'mOldPwd'", EditText.class);
    target.mPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mPwd'", EditText.class);
    target.mResPwd = Utils.findRequiredViewAsType(source, R.id.et_respwd, "field 'mResPwd'", EditText.class);
    // A missing id throws with a message naming onClickLoginSubmit, since no field depends on this
    // view.
    View view = Utils.findRequiredView(source, R.id.bt_login_submit, "method 'onClickLoginSubmit'");
    btLoginSubmitView = view;
    // The debouncing listener drops a click that arrives too soon after another, so a double tap
    // does not send two password requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoginSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    UpdatePwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOldPwd = null;
    target.mPwd = null;
    target.mResPwd = null;

    // The listener is removed through the saved view, because the activity holds no field for this
    // button.
    btLoginSubmitView.setOnClickListener(null);
    btLoginSubmitView = null;

    super.unbind();
  }
}
