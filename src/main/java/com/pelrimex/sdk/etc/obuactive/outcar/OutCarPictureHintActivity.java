/*
 * Exterior photo requirements screen. Its start button forwards the serial number to the exterior
 * capture route and closes this screen. serial_no is set only by the ARouter inject call in
 * onCreate, so the click handler relies on that call having happened first.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import android.os.Bundle;
import android.support.annotation.NonNull;

import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;

/**
 * 车外照片拍摄要求，开始拍照后进入车外拍照页
 */
@Route(path = "/outcar/outcar_picture_hint_activity")
public class OutCarPictureHintActivity extends BaseActivity {

    @Autowired
    String serial_no;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_out_car_picture_hint);
        // Copies the "serial_no" extra into the @Autowired field; without this call the capture
        // screen would receive null.
        ARouter.getInstance().inject(this);
        setDefaultTitle(R.string.module_etc_out_car_picture_hint_title);
        setBack();
    }

    @OnClick(R.id.btn_start_take_picture)
    public void onTakePicture() {
        ARouter.getInstance().build("/outcar/outcar_take_picture_activity")
                .withString("serial_no", serial_no)
                .navigation();
        finish();
    }
}
