/*
 * Binding that finds the start button and the take-in-car layout in a source view, assigns them to
 * the activity's fields, and routes debounced clicks on the button to onStartClick. unbind()
 * undoes this only once: it nulls the fields and detaches the listener, and a second call throws.
 */
package com.pelrimex.sdk.etc.obuactive.active;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class OBUActiveActivity_ViewBinding implements Unbinder {
  private OBUActiveActivity target;

  /**
   * The start button, kept so unbind() can remove the click listener from the same view.
   */
  private View view2131689769;

  @UiThread
  public OBUActiveActivity_ViewBinding(OBUActiveActivity target) {
    // Searches from the window's decor view, so the activity's content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OBUActiveActivity_ViewBinding(final OBUActiveActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_start_active, "field 'mStartActiveBtn' and method 'onStartClick'");
    target.mStartActiveBtn = Utils.castView(view, R.id.btn_start_active, "field 'mStartActiveBtn'", Button.class);
    view2131689769 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartClick();
      }
    });
    target.mTakeInCarLinear = Utils.findRequiredViewAsType(source, R.id.linear_take_in_car, "field 'mTakeInCarLinear'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OBUActiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartActiveBtn = null;
    target.mTakeInCarLinear = null;

    view2131689769.setOnClickListener(null);
    view2131689769 = null;
  }
}
