/*
 * Static about screen under the shared title bar that fills in the app version.
 */
package com.pelrimex.sdk.etc.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.utils.CommonUtils;

/**
 * 关于我们：应用名称、版本和简介
 */
@Route(path = "/module_etc/mine/about")
public class AboutActivity extends BaseActivity {

    @BindView(R.id.txt_about_version)
    TextView mVersionTxt;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        // With no presenter, the base class skips both attach and detach.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the title and back calls, because those views exist only after the title-bar
        // layout is inflated.
        setContentView(R.layout.module_etc_activity_about);
        setDefaultTitle(R.string.module_etc_mine_about);
        setBack();
        // The version from CommonUtils fills the format argument of module_etc_about_version.
        mVersionTxt.setText(getString(R.string.module_etc_about_version, CommonUtils.getVersion(this)));
    }
}
