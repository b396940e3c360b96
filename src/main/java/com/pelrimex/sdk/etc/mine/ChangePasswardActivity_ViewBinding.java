/*
 * Connects ChangePasswardActivity to its layout: the constructor finds the three password fields
 * and the confirm button under the given root, or under the window's decor view when no root is
 * passed. It sends button clicks to onConfirmClick through a listener that drops rapid repeat
 * clicks. unbind clears the fields, detaches that listener, and throws if it is called a second
 * time.
 */
package com.pelrimex.sdk.etc.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class ChangePasswardActivity_ViewBinding implements Unbinder {
  private ChangePasswardActivity target;

  /**
   * Kept so unbind can remove the click listener set on this view.
   */
  private View confirmChangePasswordView;

  @UiThread
  public ChangePasswardActivity_ViewBinding(ChangePasswardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswardActivity_ViewBinding(final ChangePasswardActivity target, View source) {
    this.target = target;

    View view;
    target.mOldPasswordEdit = Utils.findRequiredViewAsType(source, R.id.module_etc_old_password_editText, "field 'mOldPasswordEdit'", EditText.class);
    target.mNewpasswordEdit = Utils.findRequiredViewAsType(source, R.id.module_etc_edit_new_password, "field 'mNewpasswordEdit'", EditText.class);
    target.mConfirmPasswordEdit = Utils.findRequiredViewAsType(source, R.id.module_etc_confirm_password, "field 'mConfirmPasswordEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm_change_password, "method 'onConfirmClick'");
    confirmChangePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOldPasswordEdit = null;
    target.mNewpasswordEdit = null;
    target.mConfirmPasswordEdit = null;

    // Detaching the listener stops later clicks from calling onConfirmClick on a target whose
    // fields are now null.
    confirmChangePasswordView.setOnClickListener(null);
    confirmChangePasswordView = null;
  }
}
