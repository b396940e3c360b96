/*
 * A logout contract: the presenter starts the request, and the view toggles a loading indicator
 * and then hears success, failure or error.
 */
package com.pelrimex.sdk.etc.mine.api;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;

public interface OutLoginContract {

    abstract class Presenter extends BasePresenter<View> {
        public abstract void outLogin();
    }

    interface View extends MvpView {
        void setLoadingIndicator(boolean active);

        void onOutLoginSuccess();

        void onOutLoginFail( String msg);

        void onOutLoginError( String msg);
    }
}
