/*
 * Binds the video screen's views into the activity's fields and wires two debounced click
 * handlers: the play button calls videoPlayClik and the cancel button calls back. The one-argument
 * constructor uses the window's decor view as the lookup root. The two-argument constructor finds
 * each required view by id and keeps the two clickable views so that unbind can detach their
 * listeners. unbind clears every field it set and may run only once.
 */
package com.pelrimex.sdk.etc.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.view.video.VideoPlayView;

public class OrderShowVideoActivity_ViewBinding implements Unbinder {
  private OrderShowVideoActivity target;

  /**
   * Kept only so unbind can remove the listener set on the play button.
   */
  private View view2131689780;

  private View view2131689776;

  @UiThread
  public OrderShowVideoActivity_ViewBinding(OrderShowVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderShowVideoActivity_ViewBinding(final OrderShowVideoActivity target, View source) {
    this.target = target;

    View view;
    target.mVideo = Utils.findRequiredViewAsType(source, R.id.videoview, "field 'mVideo'", VideoPlayView.class);
    target.videoImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoImage'", ImageView.class);
    // Looked up as a plain View first because the same view both fills the field and receives a
    // click listener.
    view = Utils.findRequiredView(source, R.id.video_play, "field 'videoPlay' and method 'videoPlayClik'");
    target.videoPlay = Utils.castView(view, R.id.video_play, "field 'videoPlay'", ImageView.class);
    view2131689780 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap triggers videoPlayClik once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoPlayClik();
      }
    });
    target.playLay = Utils.findRequiredViewAsType(source, R.id.play_lay, "field 'playLay'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_left_cancel, "field 'mCancel' and method 'back'");
    target.mCancel = Utils.castView(view, R.id.tv_left_cancel, "field 'mCancel'", ImageView.class);
    view2131689776 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderShowVideoActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideo = null;
    target.videoImage = null;
    target.videoPlay = null;
    target.playLay = null;
    target.mCancel = null;

    // Removing the listener stops the view from holding the anonymous listener, and through it the
    // activity.
    view2131689780.setOnClickListener(null);
    view2131689780 = null;
    view2131689776.setOnClickListener(null);
    view2131689776 = null;
  }
}
