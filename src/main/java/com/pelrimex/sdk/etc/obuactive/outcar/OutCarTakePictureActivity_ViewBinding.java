/*
 * Connects the capture button in the activity's window to onTakePicture through a debouncing
 * listener, and removes the listener on unbind. The one-argument constructor uses the decor view,
 * so it must run after setContentView or the required lookup throws. A second unbind throws
 * because the target has already been cleared.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class OutCarTakePictureActivity_ViewBinding implements Unbinder {
  private OutCarTakePictureActivity target;

  private View btnTakePictureView;

  @UiThread
  public OutCarTakePictureActivity_ViewBinding(OutCarTakePictureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutCarTakePictureActivity_ViewBinding(final OutCarTakePictureActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_take_picture, "method 'onTakePicture'");
    btnTakePictureView = view;
    // The debouncing listener ignores rapid repeat taps, so a quick double tap does not launch the
    // camera route twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakePicture();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnTakePictureView.setOnClickListener(null);
    btnTakePictureView = null;
  }
}
