/*
 * Shows the home screen as a three-column grid of entries and routes clicks from it. onCreate sets
 * the layout and checks a fixed set of runtime permissions. It registers the push intent service
 * if they are already held, or from the permission callbacks, and then builds the grid. Only the
 * first entry leads anywhere: a logged-in user goes to OBU activation or installation depending on
 * a saved first-activation flag, and others get a toast. The top mine icon opens the mine screen,
 * and the back key calls exit.
 */
package com.pelrimex.sdk.etc.main;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.igexin.sdk.PushManager;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.common.view.DividerGridItemDecoration;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.main.adapter.MainRecycleViewAdapter;
import com.pelrimex.sdk.etc.push.PushIntentService;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Registers this screen under a route path so ARouter can open it by that string, as
 * SplashActivity does.
 */
@Route(path = "/module_etc/main/mainactivity")
public class MainActivity extends BaseActivity implements MainRecycleViewAdapter.OnItemRecycleViewClick {

    @BindView(R.id.module_etc_main_recycleview)
    RecyclerView mRecyclerView;

    @BindView(R.id.img_top_mine)
    ImageView mTopMineImg;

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
        setContentView(R.layout.module_etc_activity_main);
        // The permission request is asynchronous, so initView runs without waiting for its result.
        initPermession();
        initView();
    }

    /**
     * 动态获取权限
     */
    private void initPermession() {
        String[] PERMISSIONS = new String[]{
                Manifest.permission.CAMERA, //相机
                Manifest.permission.RECORD_AUDIO, // 读 录音视频的权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE, // 写SD卡的权限
                Manifest.permission.READ_EXTERNAL_STORAGE, // 读SD卡的权限
                Manifest.permission.ACCESS_FINE_LOCATION, //GPS定位
                Manifest.permission.ACCESS_COARSE_LOCATION,//GPS定位
                Manifest.permission.READ_PHONE_STATE, //获取手机信息权限
        };
        // Registration happens here only when all seven permissions are already granted; otherwise
        // a request with code 100 is started, and registration waits for a callback.
        if (AndPermission.hasPermission(this, PERMISSIONS)) {
            PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService.class);
        } else {
            AndPermission.with(this).requestCode(100).permission(PERMISSIONS).callback(listener).start();
        }
    }

    /**
     * onSucceed registers the push service; onFailed does nothing.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            PushManager.getInstance().registerPushIntentService(MainActivity.this, PushIntentService.class);
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        }
    };

    private void initView() {
        MainRecycleViewAdapter moduleEtcMainAdapter = new MainRecycleViewAdapter(this);
        moduleEtcMainAdapter.setOnItemRecycleViewClick(this);
        // Lays the adapter's entries out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        mRecyclerView.setAdapter(moduleEtcMainAdapter);
    }



    @Override
    public void onClick(int position) {
        // position is the adapter index; only index 0 has a target, and every other index shows a
        // not-yet-available toast.
        switch (position) {
            case 0:
                // Defaults to true, so a logged-in user with no saved flag, for example on first
                // use, is sent to activation rather than installation.
                boolean isFirstActive = SharedPrefUtil.getBoolean("isFirstActive", true);
                boolean isLogin = UserConfig.isLogin();
                if (isLogin) {
                    if (isFirstActive) {
                        ARouter.getInstance().build("/active/obu_active_activity").navigation();
                    } else {
                        ARouter.getInstance().build("/install/obu_install_activity").navigation();
                    }

                } else {
                    showToast("请先登录");
                }
                break;
            default:
                showToast("该功能还未开通，敬请期待！");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




    @OnClick(R.id.img_top_mine)
    public void onMineClick() {
        ARouter.getInstance().build("/module_etc/mine/mine").navigation();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back press calls exit(); the method returns false for every key code, including
        // back, without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            exit();
        }
        return false;
    }


    /**
     * 获取权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Ignores requestCode and grantResults and registers the push service on every permission
        // result.
        PushManager.getInstance().registerPushIntentService(MainActivity.this, PushIntentService.class);

    }
}
