/*
 * Binds the registration screen: it looks up each view by id in the given root, assigns the
 * activity's fields, and attaches click listeners that call the activity's handler methods. The
 * one-argument constructor uses the activity's window decor view as that root. Each clickable view
 * is kept in a field so that unbind can remove its listener and drop the reference. Unbind also
 * nulls the activity's bound fields and can succeed only once.
 */
package com.pelrimex.sdk.etc.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View identifyCodeView;

  private View clearView;

  private View seePasswordView;

  private View registerView;

  private View loginView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is not in the layout, so every
    // id here must exist in it.
    view = Utils.findRequiredView(source, R.id.send_code_btn, "field 'mSendCodeBtn' and method 'onIdentifyCodeClick'");
    target.mSendCodeBtn = Utils.castView(view, R.id.send_code_btn, "field 'mSendCodeBtn'", Button.class);
    identifyCodeView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a fast double
    // tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIdentifyCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_clear, "field 'mClearImageView' and method 'onClearClick'");
    target.mClearImageView = Utils.castView(view, R.id.image_clear, "field 'mClearImageView'", ImageView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    // Views with no click handler are only assigned to the activity. Nothing here keeps them, so
    // unbind has no listener to remove for them.
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mPhoneEditText'", EditText.class);
    target.mIdentifyEditText = Utils.findRequiredViewAsType(source, R.id.edit_identify, "field 'mIdentifyEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'mPasswordEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.image_password, "field 'mPasswordImageView' and method 'onSeeNotPasswordClick'");
    target.mPasswordImageView = Utils.castView(view, R.id.image_password, "field 'mPasswordImageView'", ImageView.class);
    seePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeNotPasswordClick();
      }
    });
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.module_etc_activity_register, "field 'mLinearLayout'", LinearLayout.class);
    // The register button and the login row have only handlers and no activity field, so they are
    // held only here.
    view = Utils.findRequiredView(source, R.id.imagebtn_register, "method 'onRegisterClick'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.linear_login, "method 'onLoginClick'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running on already-nulled
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSendCodeBtn = null;
    target.mClearImageView = null;
    target.mPhoneEditText = null;
    target.mIdentifyEditText = null;
    target.mPasswordEditText = null;
    target.mPasswordImageView = null;
    target.mLinearLayout = null;

    // Removing the listeners stops the views from keeping the anonymous listeners, and through
    // them the activity, reachable.
    identifyCodeView.setOnClickListener(null);
    identifyCodeView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    seePasswordView.setOnClickListener(null);
    seePasswordView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
