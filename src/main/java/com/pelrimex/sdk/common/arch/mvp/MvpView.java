package com.pelrimex.sdk.common.arch.mvp;

/**
 * View接口，由各页面的Contract.View继承
 */
public interface MvpView {
}
