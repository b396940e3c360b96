/*
 * Wires the activity's annotated fields and click handlers to views in the inflated layout, then
 * undoes that wiring in unbind. The constructor looks up each view id and casts it to the field's
 * type. For ids with a click method, it attaches a debouncing listener that calls back into the
 * activity. It also keeps those views in its own fields so unbind can detach their listeners after
 * clearing the activity's references.
 */
package com.pelrimex.sdk.etc.view.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class VideoPreViewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private VideoPreViewActivity target;

  private View videoPlayView;
  private View backView;
  private View recordView;
  private View submitView;

  @UiThread
  public VideoPreViewActivity_ViewBinding(VideoPreViewActivity target) {
    // The window's decor view is the search root, so any id in the activity's content layout can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPreViewActivity_ViewBinding(final VideoPreViewActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or has the wrong type, and the quoted text names
    // the field in the message.
    target.mVideo = Utils.findRequiredViewAsType(source, R.id.videoview, "field 'mVideo'", VideoPlayView.class);
    target.videoImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.video_play, "field 'videoPlay' and method 'videoPlay'");
    target.videoPlay = Utils.castView(view, R.id.video_play, "field 'videoPlay'", ImageView.class);
    videoPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoPlay();
      }
    });
    target.playLay = Utils.findRequiredViewAsType(source, R.id.play_lay, "field 'playLay'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_left_cancel, "field 'mCancel' and method 'back'");
    target.mCancel = Utils.castView(view, R.id.tv_left_cancel, "field 'mCancel'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record, "field 'mRetryRecord' and method 'videoRecord'");
    target.mRetryRecord = Utils.castView(view, R.id.tv_record, "field 'mRetryRecord'", TextView.class);
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoRecord();
      }
    });
    // tv_submit has a click method but no field, so this view is held only so its listener can be
    // cleared later.
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'videoSubmit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPreViewActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideo = null;
    target.videoImage = null;
    target.videoPlay = null;
    target.playLay = null;
    target.mCancel = null;
    target.mRetryRecord = null;

    videoPlayView.setOnClickListener(null);
    videoPlayView = null;
    backView.setOnClickListener(null);
    backView = null;
    recordView.setOnClickListener(null);
    recordView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
