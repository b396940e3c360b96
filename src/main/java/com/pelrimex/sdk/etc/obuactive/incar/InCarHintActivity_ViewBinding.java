/*
 * Binds the take-picture button of InCarHintActivity to its onStartTakePicture method through a
 * debounced click listener, and removes that listener in unbind(); no fields of the activity are
 * assigned.
 */
package com.pelrimex.sdk.etc.obuactive.incar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class InCarHintActivity_ViewBinding implements Unbinder {
  private InCarHintActivity target;

  private View view2131689734;

  @UiThread
  public InCarHintActivity_ViewBinding(InCarHintActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InCarHintActivity_ViewBinding(final InCarHintActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id; the quoted text names the bound method
    // in that error.
    view = Utils.findRequiredView(source, R.id.btn_start_take_picture, "method 'onStartTakePicture'");
    view2131689734 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartTakePicture();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InCarHintActivity target = this.target;
    // Unbinding can happen only once: a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131689734.setOnClickListener(null);
    view2131689734 = null;
  }
}
