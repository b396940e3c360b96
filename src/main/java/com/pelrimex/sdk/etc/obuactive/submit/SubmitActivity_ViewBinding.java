/*
 * Binds SubmitActivity's layout views to its fields with ButterKnife and wires click handlers for
 * the submit button and the three capture rows. The constructor looks up each view by id under a
 * root view, casts it to the field's type and stores it on the activity. The four clickable views
 * are also kept here so unbind can detach their listeners. unbind is meant to run once: afterwards
 * the activity's bound fields are null, and a second call throws.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;

public class SubmitActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; null marks the binding as released.
   */
  private SubmitActivity target;

  /**
   * Kept only so unbind can remove the click listeners it set.
   */
  private View submitView;
  private View inPictureLinearView;
  private View outPictureLinearView;
  private View outVideoLinearView;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's layout can be
   * found.
   */
  @UiThread
  public SubmitActivity_ViewBinding(SubmitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws an exception naming the field if the id is absent, so a layout
   * missing any of these views fails at bind time rather than later.
   */
  @UiThread
  public SubmitActivity_ViewBinding(final SubmitActivity target, View source) {
    this.target = target;

    target.mUpLoadStatusInCarTxt = Utils.findRequiredViewAsType(source, R.id.txt_upload_in_car_picture_status, "field 'mUpLoadStatusInCarTxt'", TextView.class);
    target.mUpLoadStatusOutCarPictureTxt = Utils.findRequiredViewAsType(source, R.id.txt_upload_out_car_picture_status, "field 'mUpLoadStatusOutCarPictureTxt'", TextView.class);
    target.mUpLoadStatusOutCarVideoTxt = Utils.findRequiredViewAsType(source, R.id.txt_upload_out_car_video_status, "field 'mUpLoadStatusOutCarVideoTxt'", TextView.class);
    target.mInCarPictureIcon = Utils.findRequiredViewAsType(source, R.id.imageview_in_car_icon__picture, "field 'mInCarPictureIcon'", ImageView.class);
    target.mOutCarPictureIcon = Utils.findRequiredViewAsType(source, R.id.imageview_out_car_icon_picture, "field 'mOutCarPictureIcon'", ImageView.class);
    target.mOutCarVideoIcon = Utils.findRequiredViewAsType(source, R.id.imageview_out_car_icon_video, "field 'mOutCarVideoIcon'", ImageView.class);
    target.mInCarPicture = Utils.findRequiredViewAsType(source, R.id.imageview_int_car_picture, "field 'mInCarPicture'", ImageView.class);
    target.mOutCarPicture = Utils.findRequiredViewAsType(source, R.id.imageview_out_car_picture, "field 'mOutCarPicture'", ImageView.class);
    target.mOutCarVideo = Utils.findRequiredViewAsType(source, R.id.imageview_out_car_video_picture, "field 'mOutCarVideo'", ImageView.class);
    target.mOutCarViewFrame = Utils.findRequiredViewAsType(source, R.id.framelayout_out_car_video, "field 'mOutCarViewFrame'", FrameLayout.class);
    target.mInCarPictureNext = Utils.findRequiredViewAsType(source, R.id.imagebtn_in_car_picture, "field 'mInCarPictureNext'", ImageButton.class);
    target.mOutCarPictureNext = Utils.findRequiredViewAsType(source, R.id.imagebtn_out_car_picture, "field 'mOutCarPictureNext'", ImageButton.class);
    target.mOutCarVideoNext = Utils.findRequiredViewAsType(source, R.id.imagebtn_out_car_video, "field 'mOutCarVideoNext'", ImageButton.class);
    // Found as a plain View first because the same view serves both the field and the click
    // method; the description string names both for the error message.
    View view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mSubmitBtn' and method 'onSubmit'");
    target.mSubmitBtn = Utils.castView(view, R.id.btn_submit, "field 'mSubmitBtn'", Button.class);
    submitView = view;
    // DebouncingOnClickListener drops repeated taps that arrive before the UI thread has finished
    // with the previous one, so a quick double tap does not run onSubmit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    target.mRetryInCarPictureHintTxt = Utils.findRequiredViewAsType(source, R.id.txt_retry_hint_in_car_picture, "field 'mRetryInCarPictureHintTxt'", TextView.class);
    target.mRetryOutCarPictureHintTxt = Utils.findRequiredViewAsType(source, R.id.txt_retry_hint_out_car_picture, "field 'mRetryOutCarPictureHintTxt'", TextView.class);
    target.mRetryOutCarVideoHintTxt = Utils.findRequiredViewAsType(source, R.id.txt_retry_hint_out_car_video, "field 'mRetryOutCarVideoHintTxt'", TextView.class);
    target.mVideoSubmitHint = Utils.findRequiredViewAsType(source, R.id.linear_video_submit_hint, "field 'mVideoSubmitHint'", LinearLayout.class);
    // Same pattern as the submit button: the row is both a field and the trigger for
    // onTakePictureInCar.
    view = Utils.findRequiredView(source, R.id.linear_take_picture_in_car, "field 'mInPictureLinear' and method 'onTakePictureInCar'");
    target.mInPictureLinear = Utils.castView(view, R.id.linear_take_picture_in_car, "field 'mInPictureLinear'", LinearLayout.class);
    inPictureLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakePictureInCar();
      }
    });
    // Rear-photo row, bound the same way to onTakePictureOutCar.
    view = Utils.findRequiredView(source, R.id.linear_take_picture_out_car, "field 'mOutPictureLinear' and method 'onTakePictureOutCar'");
    target.mOutPictureLinear = Utils.castView(view, R.id.linear_take_picture_out_car, "field 'mOutPictureLinear'", LinearLayout.class);
    outPictureLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakePictureOutCar();
      }
    });
    // Rear-video row, bound the same way to onTakeVideoOutCar.
    view = Utils.findRequiredView(source, R.id.linear_take_video_out_car, "field 'mOutVideoLinear' and method 'onTakeVideoOutCar'");
    target.mOutVideoLinear = Utils.castView(view, R.id.linear_take_video_out_car, "field 'mOutVideoLinear'", LinearLayout.class);
    outVideoLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakeVideoOutCar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubmitActivity target = this.target;
    // Clearing target before any other step makes a second unbind throw instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each bound field drops the activity's references to these views; the fields must not
    // be used after this.
    target.mUpLoadStatusInCarTxt = null;
    target.mUpLoadStatusOutCarPictureTxt = null;
    target.mUpLoadStatusOutCarVideoTxt = null;
    target.mInCarPictureIcon = null;
    target.mOutCarPictureIcon = null;
    target.mOutCarVideoIcon = null;
    target.mInCarPicture = null;
    target.mOutCarPicture = null;
    target.mOutCarVideo = null;
    target.mOutCarViewFrame = null;
    target.mInCarPictureNext = null;
    target.mOutCarPictureNext = null;
    target.mOutCarVideoNext = null;
    target.mSubmitBtn = null;
    target.mRetryInCarPictureHintTxt = null;
    target.mRetryOutCarPictureHintTxt = null;
    target.mRetryOutCarVideoHintTxt = null;
    target.mVideoSubmitHint = null;
    target.mInPictureLinear = null;
    target.mOutPictureLinear = null;
    target.mOutVideoLinear = null;

    // Listeners are removed so the views no longer reference the activity's handlers.
    submitView.setOnClickListener(null);
    submitView = null;
    inPictureLinearView.setOnClickListener(null);
    inPictureLinearView = null;
    outPictureLinearView.setOnClickListener(null);
    outPictureLinearView = null;
    outVideoLinearView.setOnClickListener(null);
    outVideoLinearView = null;
  }
}
