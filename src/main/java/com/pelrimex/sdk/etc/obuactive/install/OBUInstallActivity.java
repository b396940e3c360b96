/*
 * Shows the OBU installation instructions screen, opened by its route path; its next button routes
 * to the OBU connect screen.
 */
package com.pelrimex.sdk.etc.obuactive.install;

import android.os.Bundle;
import android.support.annotation.NonNull;

import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.R2;
import com.pelrimex.sdk.etc.base.BaseActivity;

@Route(path = "/install/obu_install_activity")
public class OBUInstallActivity extends BaseActivity {
    /**
     * Supplies no presenter, since this screen only shows a layout and navigates.
     */
    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_obu_install);
        setDefaultTitle(R.string.module_etc_obu_install);
        setBack();
    }

    /**
     * Wired up by OBUInstallActivity_ViewBinding, which wraps it in a debouncing listener.
     */
    @OnClick(R2.id.btn_next)
    public void onNextClick(){
        ARouter.getInstance().build("/install/obu_connect_activity").navigation();
    }
}
