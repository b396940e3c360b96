/*
 * Binds four SubmitResultActivity view fields to views found under a source view and routes
 * btn_state_next clicks to onStateNextClick; unbind clears those fields and the click listener
 * again.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class SubmitResultActivity_ViewBinding implements Unbinder {
  private SubmitResultActivity target;

  private View stateBtnView;

  @UiThread
  public SubmitResultActivity_ViewBinding(SubmitResultActivity target) {
    // Uses the window's decor view as the search root, so it only finds the views once
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubmitResultActivity_ViewBinding(final SubmitResultActivity target, View source) {
    this.target = target;

    target.mStateImageView = Utils.findRequiredViewAsType(source, R.id.image_state, "field 'mStateImageView'", ImageView.class);
    target.mStateTextView = Utils.findRequiredViewAsType(source, R.id.txt_state, "field 'mStateTextView'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.btn_state_next, "field 'mStateBtn' and method 'onStateNextClick'");
    target.mStateBtn = Utils.castView(view, R.id.btn_state_next, "field 'mStateBtn'", Button.class);
    stateBtnView = view;
    // The debouncing listener drops clicks that come too close together, before onStateNextClick
    // is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStateNextClick();
      }
    });
    target.mConfirmWayLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_active_confirm_way, "field 'mConfirmWayLinearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubmitResultActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStateImageView = null;
    target.mStateTextView = null;
    target.mStateBtn = null;
    target.mConfirmWayLinearLayout = null;

    // Removing the listener keeps the button from still referring to the activity through the
    // anonymous class.
    stateBtnView.setOnClickListener(null);
    stateBtnView = null;
  }
}
