/*
 * In-car capture screen. It reads serial_no directly from its intent and, when the capture button
 * is pressed, opens the camera route with the in-car path constant as "from" plus the serial
 * number. It then finishes, so pressing back from the camera skips this screen.
 */
package com.pelrimex.sdk.etc.obuactive.incar;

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
 * 车内拍照：打开相机拍摄车内照片（文件类型01）
 */
@Route(path = "/incar/in_car_take_picture_activity")
public class InCarTakePictureActivity extends BaseActivity {

    private String serial_no;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_in_car_take_picture);
        setDefaultTitle(R.string.module_etc_in_car_hint_title);
        setBack();
        // Read straight from the intent rather than through @Autowired, so no ARouter inject call
        // is needed; the value is null if the sender left the extra out.
        serial_no = getIntent().getStringExtra("serial_no");
    }

    @OnClick(R.id.btn_take_picture)
    public void onTakePicture() {
        // 拍照后由照片预览页保存到"01"并回到提交页
        ARouter.getInstance().build("/module_etc/view/camera")
                .withString("from", Constant.PATH_IN_CAR_PICTURE)
                .withString("serial_no", serial_no)
                .navigation();
        finish();
    }
}
