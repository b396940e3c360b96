/*
 * Connects the record button in the activity's window to onTakeVideo through a debouncing
 * listener, and detaches it on unbind. The one-argument constructor searches the decor view, so it
 * must run after setContentView. unbind may run only once; after that the target is null and a
 * second call throws.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class OutCarTakeVideoActivity_ViewBinding implements Unbinder {
  private OutCarTakeVideoActivity target;

  private View btnTakeVideoView;

  @UiThread
  public OutCarTakeVideoActivity_ViewBinding(OutCarTakeVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutCarTakeVideoActivity_ViewBinding(final OutCarTakeVideoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_take_video, "method 'onTakeVideo'");
    btnTakeVideoView = view;
    // The debouncing listener ignores rapid repeat taps, so one quick double tap opens the video
    // route once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakeVideo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnTakeVideoView.setOnClickListener(null);
    btnTakeVideoView = null;
  }
}
