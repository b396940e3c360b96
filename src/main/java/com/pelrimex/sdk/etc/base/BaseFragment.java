/*
 * Base class for the module's fragments. onCreateView inflates the layout, optionally under the
 * shared title bar, then binds views, attaches the presenter and calls initViews. lazyLoadData
 * runs once per created view, only when the view is ready and the fragment is visible to the user.
 * onDestroyView resets both flags and releases the presenter and the bindings.
 */
package com.pelrimex.sdk.etc.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.R;

/**
 * Fragment基类：加载布局、ButterKnife、Presenter，页面对用户可见时才加载数据（懒加载）
 */
public abstract class BaseFragment extends Fragment implements MvpView {

    private MvpPresenter mPresenter;
    private Unbinder mUnbinder;
    /**
     * 视图已创建、数据已加载
     */
    private boolean isViewPrepared, isDataLoaded;

    /**
     * 返回true时布局放在统一的标题栏下面
     */
    public abstract boolean isHadNormalTitleBar();

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 页面第一次对用户可见时加载数据
     */
    protected abstract void lazyLoadData();

    /**
     * 创建本页面的Presenter，没有时返回null
     */
    public abstract MvpPresenter createPresenter();

    public abstract void initViews(View rootView);

    public BaseActivity getHoldingActivity() {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        if (isHadNormalTitleBar()) {
            rootView = inflater.inflate(R.layout.module_etc_layout_title_bar, container, false);
            inflater.inflate(getLayoutId(), rootView.findViewById(R.id.base_content), true);
        } else {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        mUnbinder = ButterKnife.bind(this, rootView);
        // The presenter is created after binding, so it can rely on bound views, and initViews
        // runs last with both in place.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this, getActivity());
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewPrepared = true;
        loadDataIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager adapters can call this before the view exists; the check then waits for
        // onActivityCreated to do the load.
        loadDataIfVisible();
    }

    private void loadDataIfVisible() {
        // Outside a ViewPager the visible hint keeps its default of true, so loading happens in
        // onActivityCreated. isDataLoaded is set before lazyLoadData so that a nested visibility
        // change cannot start a second load.
        if (isViewPrepared && getUserVisibleHint() && !isDataLoaded) {
            isDataLoaded = true;
            lazyLoadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewPrepared = false;
        // Resetting isDataLoaded makes a recreated view load its data again.
        isDataLoaded = false;
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
