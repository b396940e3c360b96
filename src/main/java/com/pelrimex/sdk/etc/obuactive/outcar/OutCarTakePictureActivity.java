/*
 * Exterior capture screen. It reads serial_no from its intent and, when the capture button is
 * pressed, opens the camera route with the exterior path constant as "from" plus the serial
 * number. It then finishes, so back from the camera does not return here.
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
import com.pelrimex.sdk.etc.obuactive.submit.Constant;

/**
 * 车外拍照：打开相机拍摄车外照片（文件类型02）
 */
@Route(path = "/outcar/outcar_take_picture_activity")
public class OutCarTakePictureActivity extends BaseActivity {

    private String serial_no;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_out_car_take_picture);
        setDefaultTitle(R.string.module_etc_out_car_picture_hint_title);
        setBack();
        // Read directly with getStringExtra instead of @Autowired, so no inject call is needed;
        // the value is null if the previous screen did not pass it.
        serial_no = getIntent().getStringExtra("serial_no");
    }

    @OnClick(R.id.btn_take_picture)
    public void onTakePicture() {
        // 拍照后由照片预览页保存到"02"并回到提交页
        ARouter.getInstance().build("/module_etc/view/camera")
                .withString("from", Constant.PATH_OUT_CAR_PICTURE)
                .withString("serial_no", serial_no)
                .navigation();
        finish();
    }
}
