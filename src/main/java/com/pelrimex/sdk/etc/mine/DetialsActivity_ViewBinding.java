/*
 * Connects DetialsActivity to its layout. The constructor looks up each required view by id and
 * casts it into the matching activity field. For the five clickable views it also installs a
 * DebouncingOnClickListener that forwards to the activity's handler. Those five views are also
 * kept in this object's own fields, because unbind must clear their listeners after the activity's
 * fields are nulled. Construction needs the layout already in place, and unbind may run only once
 * per instance.
 */
package com.pelrimex.sdk.etc.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.view.MyTextView;

/**
 * 详情页 ViewBinding
 */
public class DetialsActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null value marks the binding as already released.
     */
    private DetialsActivity target;
    /**
     * These views are kept only so unbind can detach their click listeners.
     */
    private View inCarPictureView;
    private View outCarPictureView;
    private View outCarVideoView;
    private View showHideDetailsView;
    private View btnLayView;

    @UiThread
    public DetialsActivity_ViewBinding(DetialsActivity target) {
        // The window's decor view is the search root, so the content view must already be set or
        // the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DetialsActivity_ViewBinding(final DetialsActivity target, View source) {
        this.target = target;

        View view;
        // The description string goes into the error raised if the view is missing; the same view
        // is then cast to ImageView and kept for unbind.
        view = Utils.findRequiredView(source, R.id.image_details_in_car_picture, "field 'mInCarPictureImage' and method 'showInCarImage'");
        target.mInCarPictureImage = Utils.castView(view, R.id.image_details_in_car_picture, "field 'mInCarPictureImage'", ImageView.class);
        inCarPictureView = view;
        // The debouncing listener drops repeated clicks that arrive together, so a quick double
        // tap forwards only one call to the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showInCarImage();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_details_out_car_picture, "field 'mOutCarPictureImage' and method 'showOutCarImage'");
        target.mOutCarPictureImage = Utils.castView(view, R.id.image_details_out_car_picture, "field 'mOutCarPictureImage'", ImageView.class);
        outCarPictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showOutCarImage();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_details_out_car_video, "field 'mOutCarVideoImage' and method 'showOutCarVideo'");
        target.mOutCarVideoImage = Utils.castView(view, R.id.image_details_out_car_video, "field 'mOutCarVideoImage'", ImageView.class);
        outCarVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showOutCarVideo();
            }
        });
        // Views without a click handler are found and cast in one step, and no reference to them
        // is kept here.
        target.mDetailsLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_details_data, "field 'mDetailsLinearLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.txt_see_data, "field 'mDetailsDataButtonTxt' and method 'showHideDetails'");
        target.mDetailsDataButtonTxt = Utils.castView(view, R.id.txt_see_data, "field 'mDetailsDataButtonTxt'", TextView.class);
        showHideDetailsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showHideDetails();
            }
        });
        target.mNextTxt = Utils.findRequiredViewAsType(source, R.id.txt_details_next, "field 'mNextTxt'", TextView.class);
        target.mStatusBg = Utils.findRequiredViewAsType(source, R.id.status_bg, "field 'mStatusBg'", LinearLayout.class);
        target.mStatusText = Utils.findRequiredViewAsType(source, R.id.txt_details_assess_status, "field 'mStatusText'", TextView.class);
        target.mAccessTime = Utils.findRequiredViewAsType(source, R.id.txt_details_assess_time, "field 'mAccessTime'", TextView.class);
        target.mAccessImage = Utils.findRequiredViewAsType(source, R.id.image_details_assess_bag_status, "field 'mAccessImage'", ImageView.class);
        target.mCarNumber = Utils.findRequiredViewAsType(source, R.id.txt_details_car_number, "field 'mCarNumber'", TextView.class);
        target.mLaserNumber = Utils.findRequiredViewAsType(source, R.id.txt_details_laser_number, "field 'mLaserNumber'", TextView.class);
        target.myCarNum = Utils.findRequiredViewAsType(source, R.id.mytext_details_car_number, "field 'myCarNum'", MyTextView.class);
        target.myLaserNum = Utils.findRequiredViewAsType(source, R.id.mytext_details_laser_number, "field 'myLaserNum'", MyTextView.class);
        target.myDetailTime = Utils.findRequiredViewAsType(source, R.id.mytext_details_time, "field 'myDetailTime'", MyTextView.class);
        // btn_lay is both a bound field and the click target whose handler clears earlier screens
        // and restarts the connection flow.
        view = Utils.findRequiredView(source, R.id.btn_lay, "field 'btnLay' and method 'btnLay'");
        target.btnLay = Utils.castView(view, R.id.btn_lay, "field 'btnLay'", LinearLayout.class);
        btnLayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnLay();
            }
        });
        target.btnText = Utils.findRequiredViewAsType(source, R.id.btn_text, "field 'btnText'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DetialsActivity target = this.target;
        // A second call fails here instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled so the activity stops holding its views; activity code that
        // runs after this sees null.
        target.mInCarPictureImage = null;
        target.mOutCarPictureImage = null;
        target.mOutCarVideoImage = null;
        target.mDetailsLinearLayout = null;
        target.mDetailsDataButtonTxt = null;
        target.mNextTxt = null;
        target.mStatusBg = null;
        target.mStatusText = null;
        target.mAccessTime = null;
        target.mAccessImage = null;
        target.mCarNumber = null;
        target.mLaserNumber = null;
        target.myCarNum = null;
        target.myLaserNum = null;
        target.myDetailTime = null;
        target.btnLay = null;
        target.btnText = null;

        // Listeners are detached so the views can no longer call back into the activity once it is
        // unbound.
        inCarPictureView.setOnClickListener(null);
        inCarPictureView = null;
        outCarPictureView.setOnClickListener(null);
        outCarPictureView = null;
        outCarVideoView.setOnClickListener(null);
        outCarVideoView = null;
        showHideDetailsView.setOnClickListener(null);
        showHideDetailsView = null;
        btnLayView.setOnClickListener(null);
        btnLayView = null;
    }
}
