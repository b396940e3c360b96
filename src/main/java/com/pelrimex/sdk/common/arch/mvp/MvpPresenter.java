package com.pelrimex.sdk.common.arch.mvp;

import android.content.Context;
import android.support.annotation.UiThread;

/**
 * Presenter接口
 */
public interface MvpPresenter<V extends MvpView> {
    /**
     * 绑定视图V
     * @param view
     */
    @UiThread
    void attachView(V view, Context context);

    /**
     * 解绑视图V
     */
    @UiThread
    void detachView();
}
