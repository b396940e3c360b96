/*
 * Binds the install screen's next button to onNextClick and removes that binding on unbind.
 */
package com.pelrimex.sdk.etc.obuactive.install;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class OBUInstallActivity_ViewBinding implements Unbinder {
  private OBUInstallActivity target;

  private View btnNextView;

  @UiThread
  public OBUInstallActivity_ViewBinding(OBUInstallActivity target) {
    // Uses the activity window's decor view as the root to search for the button.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OBUInstallActivity_ViewBinding(final OBUInstallActivity target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView throws if the layout has no btn_next, naming onNextClick in the
    // message.
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
    btnNextView = view;
    // The debouncing listener drops rapid repeat taps, so the connect screen is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
