/*
 * Requirements screen for the exterior flashing-light video. Its button passes the serial number
 * on to the exterior video route and closes this screen. The title is written into the @BindView
 * field mTitleTxt, and serial_no comes from the ARouter inject call in onCreate.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;

/**
 * 车外闪灯视频录制要求，开始录像后进入车外录像页
 */
@Route(path = "/outcar/outcar_video_hint_activity")
public class OutCarVideoHintActivity extends BaseActivity {

    @BindView(R.id.txt_top_bar_name)
    TextView mTitleTxt;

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
        setContentView(R.layout.module_etc_activity_out_car_video_hint);
        // Fills serial_no from the intent; the click handler forwards whatever value it holds.
        ARouter.getInstance().inject(this);
        // mTitleTxt must already be bound to the top-bar view when this runs, otherwise setText is
        // called on null.
        mTitleTxt.setText(R.string.module_etc_out_car_video_hint_title);
        setBack();
    }

    @OnClick(R.id.btn_take_video)
    public void onTakeVideo() {
        ARouter.getInstance().build("/outcar/outcar_take_video_activity")
                .withString("serial_no", serial_no)
                .navigation();
        finish();
    }
}
