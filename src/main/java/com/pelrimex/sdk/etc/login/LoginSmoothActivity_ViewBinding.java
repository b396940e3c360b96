/*
 * Binds the login activity's views into its fields and wires four clicks to its handlers: login,
 * register, forgot password and back. The constructor looks up each view by id in the source view
 * and fails when an id is absent or has the wrong type. It keeps the clickable views so that
 * unbind can detach their listeners. unbind clears every field and listener and may be called only
 * once.
 */
package com.pelrimex.sdk.etc.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class LoginSmoothActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private LoginSmoothActivity target;

  /**
   * Kept only so unbind can remove the click listener; the matching field on the activity is
   * cleared separately.
   */
  private View btnLoginView;

  private View registView;

  private View forgetPasswordView;

  private View topBackView;

  @UiThread
  public LoginSmoothActivity_ViewBinding(LoginSmoothActivity target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginSmoothActivity_ViewBinding(final LoginSmoothActivity target, View source) {
    this.target = target;

    View view;
    target.mIvLoginLogo = Utils.findRequiredViewAsType(source, R.id.iv_login_logo, "field 'mIvLoginLogo'", ImageView.class);
    target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEtMobile'", EditText.class);
    target.mIvCleanPhone = Utils.findRequiredViewAsType(source, R.id.iv_clean_phone, "field 'mIvCleanPhone'", ImageView.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mCleanPassword = Utils.findRequiredViewAsType(source, R.id.clean_password, "field 'mCleanPassword'", ImageView.class);
    target.mIvShowPwd = Utils.findRequiredViewAsType(source, R.id.iv_show_pwd, "field 'mIvShowPwd'", ImageView.class);
    // Looked up as a plain View first so the same instance can take the listener and be cast into
    // the typed field; the message names both the field and the method, for the error raised when
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onLoginClick'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    btnLoginView = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so a fast
    // double tap calls onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_regist, "field 'mRegist' and method 'onRegister'");
    target.mRegist = Utils.castView(view, R.id.txt_regist, "field 'mRegist'", TextView.class);
    registView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_forget_password, "field 'mForgetPassword' and method 'goForgetPassword'");
    target.mForgetPassword = Utils.castView(view, R.id.txt_forget_password, "field 'mForgetPassword'", TextView.class);
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goForgetPassword();
      }
    });
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    target.mService = Utils.findRequiredViewAsType(source, R.id.service, "field 'mService'", LinearLayout.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", RelativeLayout.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", LinearLayout.class);
    // The two divider lines are bound as plain views, with no cast.
    target.mPhoneLine = Utils.findRequiredView(source, R.id.view_line_phone, "field 'mPhoneLine'");
    target.mPasswordLine = Utils.findRequiredView(source, R.id.view_line_password, "field 'mPasswordLine'");
    view = Utils.findRequiredView(source, R.id.imb_back, "field 'mTopBack' and method 'onBack'");
    target.mTopBack = Utils.castView(view, R.id.imb_back, "field 'mTopBack'", ImageButton.class);
    topBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginSmoothActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the check above trips on any later call.
    this.target = null;

    target.mIvLoginLogo = null;
    target.mEtMobile = null;
    target.mIvCleanPhone = null;
    target.mEtPassword = null;
    target.mCleanPassword = null;
    target.mIvShowPwd = null;
    target.mBtnLogin = null;
    target.mRegist = null;
    target.mForgetPassword = null;
    target.mScrollView = null;
    target.mService = null;
    target.mRoot = null;
    target.mContent = null;
    target.mPhoneLine = null;
    target.mPasswordLine = null;
    target.mTopBack = null;

    // Listeners are removed before the view references are dropped, so the views no longer hold
    // handlers that call into the activity.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    registView.setOnClickListener(null);
    registView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    topBackView.setOnClickListener(null);
    topBackView = null;
  }
}
