/*
 * Receives the outcome of an active-list request, letting the caller tell rows, a failure with no
 * message, an empty result and an error message apart.
 */
package com.pelrimex.sdk.etc.mine.callback;

import com.pelrimex.sdk.etc.data.bean.OBUActiveListBean;

import java.util.List;

public interface OnActiveListCallback {

    void onSuccess(List<OBUActiveListBean> obuActiveListBeanList);

    void onFail();

    void onNoData();

    void onError( String msg);
}
