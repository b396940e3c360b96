/*
 * Binds RecorderVideoActivity's preview frame, hint text and start button by id, and routes clicks
 * on the start and back views to onStartRecord and onBack. The one-argument constructor binds from
 * the window's decor view. unbind clears every field and listener, and calling it a second time
 * throws.
 */
package com.pelrimex.sdk.etc.view.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class RecorderVideoActivity_ViewBinding implements Unbinder {
  private RecorderVideoActivity target;

  private View startView;

  private View backView;

  @UiThread
  public RecorderVideoActivity_ViewBinding(RecorderVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecorderVideoActivity_ViewBinding(final RecorderVideoActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.mPreviewFrame = Utils.findRequiredViewAsType(source, R.id.fl_recorder_preview, "field 'mPreviewFrame'", FrameLayout.class);
    target.mHintTxt = Utils.findRequiredViewAsType(source, R.id.txt_recorder_hint, "field 'mHintTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_recorder_start, "field 'mStartBtn' and method 'onStartRecord'");
    target.mStartBtn = Utils.castView(view, R.id.btn_recorder_start, "field 'mStartBtn'", ImageButton.class);
    startView = view;
    // The debouncing listener ignores a second click that arrives in the same burst as the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_recorder_back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecorderVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreviewFrame = null;
    target.mHintTxt = null;
    target.mStartBtn = null;

    // Clearing the listeners means the views no longer hold this binding or the activity.
    startView.setOnClickListener(null);
    startView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
