/*
 * Binds the outside-car picture hint screen's start button to onTakePicture and removes that
 * binding on unbind.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class OutCarPictureHintActivity_ViewBinding implements Unbinder {
  private OutCarPictureHintActivity target;

  private View btnStartTakePictureView;

  @UiThread
  public OutCarPictureHintActivity_ViewBinding(OutCarPictureHintActivity target) {
    // Searches the activity window's decor view for the button.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutCarPictureHintActivity_ViewBinding(final OutCarPictureHintActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks btn_start_take_picture, naming onTakePicture in the message.
    view = Utils.findRequiredView(source, R.id.btn_start_take_picture, "method 'onTakePicture'");
    btnStartTakePictureView = view;
    // Debouncing ignores quick repeat taps, so the camera step is not triggered twice.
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
    // A second unbind throws since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnStartTakePictureView.setOnClickListener(null);
    btnStartTakePictureView = null;
  }
}
