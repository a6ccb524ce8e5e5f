/*
 * ButterKnife binding for LoginActivity. The constructor finds the three text fields and the
 * checkbox in the source view and assigns them to the activity, then attaches click listeners that
 * call its four @OnClick methods. unbind undoes both steps and may run only once.
 */
package com.torroria.user.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity_ViewBinding;

public class LoginActivity_ViewBinding extends BaseTitleActivity_ViewBinding {
  private LoginActivity target;

  private View forgetPwdView;
  private View userAgreementView;
  private View privacyAgreementView;
  private View loginSubmitView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root in which every id is searched.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is absent or of another type, and names the field in
    // the message.
    target.mCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mCode'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhone'", EditText.class);
    target.mPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mPwd'", EditText.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.ck_xieyi, "field 'checkBox'", CheckBox.class);
    View view = Utils.findRequiredView(source, R.id.tv_login_forget_pwd, "method 'onClickLoginForgetPwd'");
    forgetPwdView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLoginForgetPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.yonghuxieyi, "method 'yonghuxieyi'");
    userAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.yonghuxieyi();
      }
    });
    view = Utils.findRequiredView(source, R.id.yinsixieyi, "method 'yinsixieyi'");
    privacyAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.yinsixieyi();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_login_submit, "method 'onClickLoginSubmit'");
    loginSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLoginSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of nulling twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCode = null;
    target.mPhone = null;
    target.mPwd = null;
    target.checkBox = null;

    forgetPwdView.setOnClickListener(null);
    forgetPwdView = null;
    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
    privacyAgreementView.setOnClickListener(null);
    privacyAgreementView = null;
    loginSubmitView.setOnClickListener(null);
    loginSubmitView = null;

    // The base class clears its own bindings after this class has cleared its own.
    super.unbind();
  }
}
