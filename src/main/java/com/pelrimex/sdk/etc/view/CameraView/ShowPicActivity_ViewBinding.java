/*
 * Attaches ShowPicActivity's image, retake label and confirm button fields to views. It routes
 * their clicks, plus the back icon's, to its handler methods, and unbind reverses all of it. Each
 * click goes through DebouncingOnClickListener, which ignores a repeat click arriving before the
 * first has been handled.
 */
package com.pelrimex.sdk.etc.view.CameraView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class ShowPicActivity_ViewBinding implements Unbinder {
  private ShowPicActivity target;

  private View tvReTakeView;

  private View btnOkView;

  private View ivBackView;

  /**
   * Uses the window's decor view as the root, so setContentView must already have run for the ids
   * to be found.
   */
  @UiThread
  public ShowPicActivity_ViewBinding(ShowPicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowPicActivity_ViewBinding(final ShowPicActivity target, View source) {
    this.target = target;

    View view;
    target.iv_show_pic = Utils.findRequiredViewAsType(source, R.id.iv_show_pic, "field 'iv_show_pic'", ImageView.class);
    // The same view supplies both the tvReTake field and the retake click; a missing id or a wrong
    // type throws IllegalStateException.
    view = Utils.findRequiredView(source, R.id.tvReTake, "field 'tvReTake' and method 'reTakePic'");
    target.tvReTake = Utils.castView(view, R.id.tvReTake, "field 'tvReTake'", TextView.class);
    tvReTakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reTakePic();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'btnOK'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", ImageButton.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnOK();
      }
    });
    // The back icon has only a click binding and no field, so unbind clears its listener but no
    // field on target.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'goBack'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowPicActivity target = this.target;
    // Throws on a second call, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_show_pic = null;
    target.tvReTake = null;
    target.btn_ok = null;

    tvReTakeView.setOnClickListener(null);
    tvReTakeView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
