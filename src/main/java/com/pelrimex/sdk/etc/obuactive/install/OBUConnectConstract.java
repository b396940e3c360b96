/*
 * MVP contract for the device connect screen. View lists the callbacks the activity implements for
 * progress, messages and the connect outcome. Presenter lists the operations the activity calls:
 * connect, disconnect, cancel by name, and teardown.
 */
package com.pelrimex.sdk.etc.obuactive.install;

import android.content.Context;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;
import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;

public interface OBUConnectConstract {

    interface View extends MvpView {

        void showIndicator(boolean isActive);

        void showMessge(String message, boolean isToast);

        void showLoadingMessage(String message);

        void connectSuccess(OBUConnectBean obuConnectBean);

        void connectFail();

        void connectError(String msg);

    }

    abstract class Presenter extends BasePresenter<View> {

        public abstract void obuConnect(Context context, String obuNum);
        public abstract void disConnectOBU();

        public abstract void onDestroy();

        public abstract void cancel(String obuName);
    }
}
