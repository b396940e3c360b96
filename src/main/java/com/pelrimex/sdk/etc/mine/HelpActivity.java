/*
 * Shows a fixed help layout under the shared title bar, with no presenter and no data loading.
 */
package com.pelrimex.sdk.etc.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;

/**
 * 使用帮助：激活流程说明
 */
@Route(path = "/module_etc/mine/help")
public class HelpActivity extends BaseActivity {

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setDefaultTitle and setBack, whose views come from the title-bar layout
        // this call inflates.
        setContentView(R.layout.module_etc_activity_help);
        setDefaultTitle(R.string.module_etc_mine_help);
        setBack();
    }
}
