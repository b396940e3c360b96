/*
 * Connects CameraFragment's annotated fields and its back-button handler to views in an inflated
 * layout, and undoes that on unbind. The constructor looks each id up under the given root. unbind
 * clears the same fields and the one listener it set.
 */
package com.pelrimex.sdk.etc.view.CameraView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class CameraFragment_ViewBinding implements Unbinder {
  private CameraFragment target;

  private View ivBackView;

  @UiThread
  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // or the view has another type, so the layout must contain every bound id.
    target.mIvYulan = Utils.findRequiredViewAsType(source, R.id.iv_yulan, "field 'mIvYulan'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'goBack'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    // The back view is kept here so unbind can remove its listener after the field on the fragment
    // is cleared.
    ivBackView = view;
    // DebouncingOnClickListener drops further clicks that arrive before the first has been
    // handled, so a quick double tap calls goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    target.mBtnShutter = Utils.findRequiredViewAsType(source, R.id.btn_shutter, "field 'mBtnShutter'", ImageButton.class);
    target.mFlPreview = Utils.findRequiredViewAsType(source, R.id.fl_preview, "field 'mFlPreview'", FrameLayout.class);
    target.mLayoutBottom = Utils.findRequiredViewAsType(source, R.id.layoutBottom, "field 'mLayoutBottom'", RelativeLayout.class);
    target.mRlImage = Utils.findRequiredViewAsType(source, R.id.rl_image, "field 'mRlImage'", RelativeLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.progressLay = Utils.findRequiredViewAsType(source, R.id.progress_back, "field 'progressLay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraFragment target = this.target;
    // A second unbind fails because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvYulan = null;
    target.mIvBack = null;
    target.mBtnShutter = null;
    target.mFlPreview = null;
    target.mLayoutBottom = null;
    target.mRlImage = null;
    target.titleText = null;
    target.progressLay = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
