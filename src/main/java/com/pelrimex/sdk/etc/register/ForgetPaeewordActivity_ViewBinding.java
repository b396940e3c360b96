/*
 * ButterKnife view binder for ForgetPaeewordActivity. The constructor finds each view by id under
 * the source root and writes it into the activity's fields. It also attaches click listeners that
 * call the activity's handler methods. The four clickable views are kept so that unbind can remove
 * their listeners. unbind also nulls every bound field of the activity.
 */
package com.pelrimex.sdk.etc.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class ForgetPaeewordActivity_ViewBinding implements Unbinder {
  private ForgetPaeewordActivity target;

  private View identifyCodeView;
  private View clearView;
  private View seePasswordView;

  /**
   * btn_register has no field in the activity. This reference exists only so unbind can detach its
   * listener.
   */
  private View registerView;

  @UiThread
  public ForgetPaeewordActivity_ViewBinding(ForgetPaeewordActivity target) {
    // The decor view is used as the root, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPaeewordActivity_ViewBinding(final ForgetPaeewordActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the exception message if the id is not found in the
    // layout.
    view = Utils.findRequiredView(source, R.id.send_code_btn, "field 'mSendCodeBtn' and method 'onIdentifyCodeClick'");
    target.mSendCodeBtn = Utils.castView(view, R.id.send_code_btn, "field 'mSendCodeBtn'", Button.class);
    identifyCodeView = view;
    // The debouncing listener filters out repeated rapid taps, so a quick double tap runs the
    // handler once.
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
    // These three fields have no click handler, so they are found and cast in one call.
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
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onRegisterClick'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPaeewordActivity target = this.target;
    // A second unbind call throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSendCodeBtn = null;
    target.mClearImageView = null;
    target.mPhoneEditText = null;
    target.mIdentifyEditText = null;
    target.mPasswordEditText = null;
    target.mPasswordImageView = null;

    // Removing the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    identifyCodeView.setOnClickListener(null);
    identifyCodeView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    seePasswordView.setOnClickListener(null);
    seePasswordView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
