/*
 * Exterior video screen. Pressing the record button opens the video route with the serial number
 * taken from this screen's intent, then finishes this screen. Unlike the photo screens, it passes
 * no "from" extra.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import android.os.Bundle;
import android.support.annotation.NonNull;

import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;

/**
 * 车外录像：打开录像页，录制时OBU闪灯
 */
@Route(path = "/outcar/outcar_take_video_activity")
public class OutCarTakeVideoActivity extends BaseActivity {

    private String serial_no;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_out_car_take_video);
        setDefaultTitle(R.string.module_etc_out_car_video_hint_title);
        setBack();
        // Read directly from the intent with no ARouter inject call; it is null if the hint screen
        // did not pass it on.
        serial_no = getIntent().getStringExtra("serial_no");
    }

    @OnClick(R.id.btn_take_video)
    public void onTakeVideo() {
        ARouter.getInstance().build("/module_etc/video/video_play")
                .withString("serial_no", serial_no)
                .navigation();
        finish();
    }
}
