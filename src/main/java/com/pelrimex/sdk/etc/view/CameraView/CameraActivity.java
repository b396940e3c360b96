package com.pelrimex.sdk.etc.view.CameraView;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;

/**
 * 全屏拍照页，承载CameraFragment。extra "from" 为文件类型（01车内、02车外），拍照后由
 * CameraFragment打开ShowPicActivity并关闭本页。
 */
@Route(path = "/module_etc/view/camera")
public class CameraActivity extends BaseActivity {

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean useOwnContentView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the camera preview can fill the whole screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.module_etc_activity_camera);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing CameraFragment, and replacing it again would discard that instance and its
        // state.
        if (savedInstanceState == null) {
            // The file-type code that CameraFragment receives. It is null if the launcher passed
            // no "from" extra.
            String from = getIntent().getStringExtra("from");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_camera_container, CameraFragment.newInstance(from))
                    .commit();
        }
    }
}
