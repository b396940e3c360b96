/*
 * Binds the outside-car video hint screen: it injects the top bar title into mTitleTxt and routes
 * the take-video button to onTakeVideo. unbind clears both.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class OutCarVideoHintActivity_ViewBinding implements Unbinder {
  private OutCarVideoHintActivity target;

  private View btnTakeVideoView;

  @UiThread
  public OutCarVideoHintActivity_ViewBinding(OutCarVideoHintActivity target) {
    // Searches the activity window's decor view for both views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutCarVideoHintActivity_ViewBinding(final OutCarVideoHintActivity target, View source) {
    this.target = target;

    View view;
    // Throws if txt_top_bar_name is missing or is not a TextView.
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.txt_top_bar_name, "field 'mTitleTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_take_video, "method 'onTakeVideo'");
    btnTakeVideoView = view;
    // Debounced so rapid taps start video capture only once.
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
    // Copied to a local so the field can be nulled first and the activity's title field cleared
    // afterwards.
    OutCarVideoHintActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the injected reference so the activity no longer holds the view after unbinding.
    target.mTitleTxt = null;

    btnTakeVideoView.setOnClickListener(null);
    btnTakeVideoView = null;
  }
}
