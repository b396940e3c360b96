/*
 * Connects the capture button in the activity's window to onTakePicture through a debouncing
 * listener, and detaches that listener on unbind. The one-argument constructor searches the decor
 * view, so it must run after setContentView or the required lookup throws. unbind may be called
 * once; a second call throws.
 */
package com.pelrimex.sdk.etc.obuactive.incar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class InCarTakePictureActivity_ViewBinding implements Unbinder {
  private InCarTakePictureActivity target;

  private View btnTakePictureView;

  @UiThread
  public InCarTakePictureActivity_ViewBinding(InCarTakePictureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InCarTakePictureActivity_ViewBinding(final InCarTakePictureActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_take_picture, "method 'onTakePicture'");
    btnTakePictureView = view;
    // The debouncing listener ignores rapid repeat taps, so a quick double tap does not open the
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
